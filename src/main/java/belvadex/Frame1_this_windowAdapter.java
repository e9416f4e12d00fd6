/*
 * Forwards window-closing events to Frame1.this_windowClosing, which exits;
 * Frame1.processWindowEvent may withhold them during uninstall.
 */
package belvadex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class Frame1_this_windowAdapter extends WindowAdapter {
  Frame1 adaptee;

  Frame1_this_windowAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
