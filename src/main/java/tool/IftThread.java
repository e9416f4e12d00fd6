/*
 * Base for worker threads whose run state (stop, run or pause) other threads can change.
 * setContinue and setStop wake threads waiting on this object's monitor, while setPause only
 * changes the flag, so subclasses must check status themselves.
 */
package tool;

/**
 * 执行线程需要的一些状态数据定义（包括外部线程能够修改内部的状态数值）
 */
public abstract class IftThread extends Thread
{
  /** 线程工作 */
  public static int STATUS_STOP = 0; //线程结束
  public static int STATUS_RUN = 1; //正常运行
  public static int STATUS_PAUSE = 2; //暂停运行
  protected volatile int status = STATUS_PAUSE; //当前状态

  public int getStatus()
  {
    return status;
  }

  /**
   * 从暂停到正常运行的设置
   */
  public void setContinue()
  {
    if (status == STATUS_PAUSE)
    {
      synchronized (this)
      {
        status = STATUS_RUN;
        notifyAll();
      }
    }
  }

  /**
   * 从运行到暂停的设置
   */
  public void setPause()
  {
    if (status == STATUS_RUN)
    {
      status = STATUS_PAUSE;
    }
  }

  /**
   * 设置线程结束
   */
  public void setStop()
  {
    if (status != STATUS_STOP)
    {
      status = STATUS_STOP;
      // notifyAll needs this object's monitor; without the synchronized block it throws
      // IllegalMonitorStateException.
      synchronized (this)
      {
        notifyAll();
      }
    }
  }
}
