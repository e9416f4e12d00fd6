/*
 * Models one LED on a device view: it holds a color, a status of off, on or flashing, and one base
 * position, and paints itself with one of six preloaded icons. recalPos turns the base position
 * into four screen positions, one per orientation, and draw picks one by its dir argument. The
 * draw without a color asks getColor, so each repaint of a flashing LED alternates between its
 * color and the off icon.
 */
package jalterix.view.model;

import jalterix.SAFTE.SAFTECode;
import jalterix.SAFTE.SAFTEDevice;

import java.awt.Graphics2D;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * <p>Title: JalteRix.view</p>
 *
 * <p>Description: LED </p>
 */
public class Led {
    /**
     * Flash phase; true means the next getColor call returns the color and then flips this.
     */
    private boolean on = true;
    /**
     * Icon width and height in pixels; recalPos subtracts SIZE / 2 to center the icon, so set it
     * before calling recalPos.
     */
    public int SIZE = 4;
    public final static int OFFLED = 0;
    public final static int GREEN = 1;
    public final static int AMBER = 2;
    public final static int RED = 3;
    public final static int YELLOW = 4;
    public final static int WHITE = 5;

    public final static int OFF = 0;
    public final static int ON = 1;
    public final static int FLASH = 2;

    public ImageIcon GreenLedImage ;
    public ImageIcon RedLedImage;
    public ImageIcon AmberLedImage;
    public ImageIcon YellowLedImage;
    public ImageIcon WhiteLedImage;
    public ImageIcon OffLedImage ;

    public SAFTEDevice device;
    public String name;
    public int status;
    public int color;
    public int x;
    public int y;
    /**
     * One entry per orientation, indexed by draw's dir from 0 to 3; they stay zero until recalPos
     * runs.
     */
    public int []paintX = new int[4];
    public int []paintY = new int[4];
    public int radius;
    public int type;
    HashMap ledMap;

    /**
     * ledMap must hold ImageIcon values under the six "led..." keys; a missing key leaves that
     * icon null, and draw then paints nothing for that color.
     */
    public Led(HashMap ledMap,int type) {
        this.ledMap = ledMap;
        this.type = type;
        jbInit();
    }
    private void jbInit(){
        GreenLedImage = (ImageIcon)ledMap.get(new String("ledGreen"));
        RedLedImage = (ImageIcon)ledMap.get(new String("ledRed"));
        AmberLedImage = (ImageIcon)ledMap.get(new String("ledAmber"));
        YellowLedImage = (ImageIcon)ledMap.get(new String("ledYellow"));
        WhiteLedImage = (ImageIcon)ledMap.get(new String("ledWhite"));
        OffLedImage = (ImageIcon)ledMap.get(new String("ledOff"));
    }
    public void setDevice(SAFTEDevice device) {
        this.device = device;
    }

    /**
     * Index 2 is a half-turn of (x, y) inside the w by h frame, and 1 and 3 are quarter-turns
     * whose direction isAntiClock swaps. Example, clockwise, w 100, h 50, x 10, y 20, SIZE 4:
     * index 1 is (50 - 20 - 2, 10 - 2) = (28, 8) and index 2 is (88, 28).
     */
    public void recalPos(int w, int h, boolean isAntiClock){
        if (isAntiClock){
            paintX[0] = x - SIZE / 2;
            paintY[0] = y - SIZE / 2;
            paintX[1] = y - SIZE / 2;
            paintY[1] = w - x - SIZE / 2;
            paintX[2] = w - x - SIZE / 2;
            paintY[2] = h - y - SIZE / 2;
            paintX[3] = h - y - SIZE / 2;
            paintY[3] = x - SIZE / 2;
        }else{
            paintX[0] = x - SIZE / 2;
            paintY[0] = y - SIZE / 2;
            paintX[1] = h - y - SIZE / 2;
            paintY[1] = x - SIZE / 2;
            paintX[2] = w - x - SIZE / 2;
            paintY[2] = h - y - SIZE / 2;
            paintX[3] = y - SIZE / 2;
            paintY[3] = w - x - SIZE / 2;
        }
    }

    /**
     * A status other than OFF or ON counts as flashing, so successive calls return color, OFFLED,
     * color and so on, starting with color.
     */
    public int getColor(){
        if (status == OFF){
            return OFFLED;
        }else if (status == ON){
            return color;
        }else{
            int rc;
            if (on){
                rc = color;
                on = false;
            }else{
                rc = OFFLED;
                on = true;
            }
            return rc;
        }
    }
    public void draw(Graphics2D g2d,int dir, int refX, int refY){
        this.draw( g2d, dir, refX, refY, getColor());
    }
    /**
     * A color with no case, a null icon or a dir outside 0 to 3 throws inside the try, which is
     * caught, so nothing is drawn.
     */
    public void draw(Graphics2D g2d,int dir, int refX, int refY, int color){
        ImageIcon ledIcon = null;
        switch(color){
            case OFFLED:
                ledIcon = OffLedImage;
                break;
            case GREEN:
                ledIcon = GreenLedImage;
                break;
            case AMBER:
                ledIcon = AmberLedImage;
                break;
            case RED:
                ledIcon = RedLedImage;
                break;
            case YELLOW:
                ledIcon = YellowLedImage;
                break;
            case WHITE:
                ledIcon = WhiteLedImage;
                break;
        }
        try{
            g2d.drawImage(ledIcon.getImage(), refX + paintX[dir], refY + paintY[dir], SIZE, SIZE, null);
        }catch(Exception e){}

    }
    /**
     * Indexes SAFTECode.SAFTESTRING by the type given to the constructor.
     */
    public String toString(){
        return SAFTECode.SAFTESTRING[type];
    }

}
