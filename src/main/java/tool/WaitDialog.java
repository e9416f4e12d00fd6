/*
 * Shows a non-modal cancel dialog on its own thread while a SwingWorker runs. It checks the pane
 * once a second until the user presses Cancel, the dialog is closed, or the caller sets the shared
 * WaitFlag. Only the user's exits interrupt the worker.
 */
package tool;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * <p>Title: zhlane</p>
 * 等待时弹出显示的內容
 * <p>Description: 可以通过点击cancel按钮，取消掉正在运行的工作线程</p>
 */
public class WaitDialog extends Thread 
{
    String[] op = new String[] {"Cancel"};
    JOptionPane pane;
    JDialog wait;
    SwingWorker worker;
    WaitFlag flag;

    /**
     * 
     * @param msg 显示的信息
     * @param worker 后台运行的线程
     * @param parent 父Component
     * @param flag 退出的标志位（只允许从外往里传flag值，但内部并不改变其值）
     */
	public WaitDialog(String msg, SwingWorker worker, Component parent, WaitFlag flag) 
	{
		this.worker = worker;
		this.flag = flag;
		pane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE,JOptionPane.CANCEL_OPTION, new ImageIcon(WaitDialog.class.getResource("rolling.gif")),op);
		wait = pane.createDialog(parent, "Please Wait");
		wait.setModal(false);
	}
	
	public static  void init(String msg, SwingWorker worker, Component parent, WaitFlag flag){
		new WaitDialog(msg, worker, parent, flag).start();
	}

    /**
     * 显示等待框，直到用户取消或外部关闭；用户取消时中断工作线程
     */
	public void run() 
	{
		wait.show();
        //side pannel check for user cancel
        Object os="";
		// Starting with an empty string lets the loop run before the pane is read. The one-second
		// sleep means a cancel or close can take up to a second to be noticed.
		while(os!=null && !os.toString().equalsIgnoreCase("cancel")&& !flag.close)
		{
			os=pane.getValue();
            try
            {
                currentThread().sleep(1*1000);
            }
            catch(Exception eee){}
        }
		if (!flag.close)
			worker.interrupt();
		wait.dispose();

	}

}
