/*
 * Forwards Quit button clicks to Frame1.butQuit_actionPerformed, which exits the program
 * immediately with status zero.
 */
package belvadex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame1_butQuit_actionAdapter implements ActionListener {
  Frame1 adaptee;

  Frame1_butQuit_actionAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.butQuit_actionPerformed(e);
  }
}
