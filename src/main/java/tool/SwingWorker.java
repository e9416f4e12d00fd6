package tool;

/**
 * A worker that runs construct() on its own thread; WaitDialog interrupts it on Cancel.
 */
public abstract class SwingWorker
{
    private final Thread thread = new Thread(new Runnable()
    {
        public void run()
        {
            construct();
        }
    });

    public abstract Object construct();

    public void start()
    {
        thread.start();
    }

    public void interrupt()
    {
        thread.interrupt();
    }
}
