package tool;

/**
 * <p>Title: zhlane</p>
 * <p>Description: similer pointer in C,transmit the worker buffer and worker status</p>
 */

public class WaitFlag 
{
    /**
     * Set to true by the owner to end the wait without interrupting the worker.
     */
    public boolean close = false;
}
