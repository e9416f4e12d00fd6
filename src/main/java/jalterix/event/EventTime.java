/*
 * Public field holder for one event record's header: state, severity, proMaj, proMin, controller
 * index, source, timestamp, serial and IP.
 */
package jalterix.event;

/**
 * Header fields of one event record.
 */
public class EventTime
{
    public int state;
    public int severity;
    public int proMaj;
    public int proMin;
    public long controllerIndex;
    public int source;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int serial;
    public String ip;
}
