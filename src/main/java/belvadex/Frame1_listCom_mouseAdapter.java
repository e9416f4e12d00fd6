/*
 * Forwards mouse clicks on the component list to Frame1.listCom_mouseClicked, which toggles the
 * selected checkbox.
 */
package belvadex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Frame1_listCom_mouseAdapter extends MouseAdapter {
  Frame1 adaptee;

  Frame1_listCom_mouseAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.listCom_mouseClicked(e);
  }
}
