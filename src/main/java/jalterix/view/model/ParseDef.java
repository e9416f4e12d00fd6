/*
 * Reads a text definition of a controller enclosure or a JBOD and keeps the values for later
 * getter calls. The definition can come from a local file, a classpath resource, or an HTTP URL
 * built from codeBase. Lines are grouped into sections, each opened by a line starting with ":".
 * getItemIndexByName turns each section header into an item code, and each parse method switches
 * on that code to fill pictures, grid size, disk direction, disk type, the slot ID map, controller
 * positions and LED lists keyed by item code. The map section sizes its grid from numOfRow and
 * numOfCol, so those sections must come before it in the file. recalCtlrPos needs the parsed pos
 * values to derive the other three positions.
 */
package jalterix.view.model;

import jalterix.SAFTE.SAFTECode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ParseDef{
	/**
	 * Set to true by parseCtlrDef and false by parseJBODDef; getLayout uses it to choose between
	 * layoutPic and JBODlayoutPic.
	 */
	boolean enclosure = false;
	/**
	 * Set only by "dual-single YES" in the layout section during parseCtlrDef, and never set back
	 * to false.
	 */
	boolean dualSingle = false;
	/**
	 * Maps an Integer item code to an ArrayList of Led; nothing clears it, so a second parse
	 * appends to the lists left by the first.
	 */
	public Hashtable leds = new Hashtable();
	String layoutPic;
	String lcdPic;
	String JBODlayoutPic;
	String controllerPic;
	String coverPic;
	/**
	 * Index 1 is set from redundantRotate modulo 4; neither parser writes index 0, so it stays 0.
	 */
	int[] ctlrRotate = {0,0};
	/**
	 * The parsers fill only position index 0 of each controller; recalCtlrPos derives indices 1 to
	 * 3 from it.
	 */
	int[][][] conPos = new int[2][2][4]; //Controllers, X/Y, 1/2/3/4(Position order)
	int diskDirection;
	int numOfRow, numOfCol;
	/**
	 * True once a disktype section holds the number 2.5; any other value leaves it unchanged.
	 */
	boolean smallDisk = false;
	/**
	 * Grid of numOfRow by numOfCol numbers from the map section; null until that section has a
	 * content line.
	 */
	int[][] idMap;
	public String file = null;
	
	/**
	 * Fixed section codes; any other header name resolves to its position in
	 * SAFTECode.SAFTESTRING, which is where the switch cases 0, 1, 2 and 11 come from.
	 */
	static public final int ITEM_LAYOUT = 0x64;
	static public final int ITEM_NUM_OF_ROW = 0x65;
	static public final int ITEM_NUM_OF_COL = 0x66;
	static public final int ITEM_DISK_DIRECTION = 0x67;
	static public final int ITEM_LCD = 0x68;
	static public final int ITEM_DISK_TYPE = 0x69;
	static public final int ITEM_MAP =0xc8;
	
	/**
	 * Passed unchanged to each Led constructor.
	 */
	HashMap ledMap;
	/**
	 * An empty value means local file or classpath; otherwise it supplies the HTTP host.
	 */
	String codeBase;
	
	public ParseDef(HashMap ledMap, String codeBase){
		this.codeBase = codeBase;
		this.ledMap = ledMap;
	}
	
	/**
	 * Parses a controller-enclosure definition into this object's fields and sets enclosure so
	 * getLayout returns layoutPic. Parsing stops early, keeping whatever was already read, if a
	 * section resolves to an item code that has no case below.
	 */
	public void parseCtlrDef(String file){
		this.file = file;
		enclosure = true;
		BufferedReader in = null;
		try{
			if(codeBase.equals("")){
				if(new File(file).isFile()){
					in = new BufferedReader(new FileReader(new File(file)));
				}
				else
					in = new BufferedReader(new InputStreamReader(ParseDef.class.getResource(file).openStream()));
			}
			else{try {
				in = new BufferedReader(new InputStreamReader(new URL("http", codeBase.toLowerCase().replaceAll("http:", "").replaceAll("/", ""), "/" + file).openStream()));
			} catch (Exception ex) {
				in = new BufferedReader(new InputStreamReader(ParseDef.class.getResource(file).openStream()));
			}
			}
			
			StreamTokenizer tokens;
			String line; 
			int tt = 0;
			// itemIndex is the section being read; inItem receives the code of the next recognised
			// header, which ends that section.
			int itemIndex = -1;
			int inItem = -1;
			while((line = in.readLine()) != null && (itemIndex = getItemIndex(line)) == -1);
			// Each case reads up to the next recognised header and hands its code over through
			// inItem; at end of file line is null, which is what stops this loop, since inItem
			// keeps its old value then.
			while(itemIndex != -1 && line != null) {//loop items
				switch(itemIndex){
					// SAFTE positions 0 to 2 share one grammar of keyword lines: name,
					// redundantRotate, cover, pos and led.
					case 0:
					case 1:
					case 2:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							// Only lines starting with "//" at column 0 are skipped here;
							// StreamTokenizer's default comment character '/' also drops anything
							// after an unquoted slash, so picture paths must be quoted.
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							// A quoted value comes back as token type '"' with its text in sval,
							// which is what the name, cover and redundantRotate checks test for.
							tokens.quoteChar('\"');
							while((tt = tokens.nextToken()) != tokens.TT_EOF){
								switch(tt){
									case StreamTokenizer.TT_WORD:
										// If the token after "name" is not a quoted string, that
										// token is consumed and the picture stays unset.
										if(tokens.sval.trim().equalsIgnoreCase("name")){
											if((tt = tokens.nextToken()) == '\"')
												controllerPic = tokens.sval;
											break;
										}
										if(tokens.sval.trim().equalsIgnoreCase("redundantRotate")){
											if((tt = tokens.nextToken()) == '\"'){
												try{
													// For example redundantRotate "5" gives 5 % 4 = 1;
													// text that is not an integer is ignored.
													ctlrRotate[1] = Integer.parseInt(tokens.sval)%4;
												}
												catch(Exception e){}
											}
											break;
										}
										if(tokens.sval.trim().equalsIgnoreCase("cover")){
											if((tt = tokens.nextToken()) == '\"')
												coverPic = tokens.sval;
											break;
										}
										// Exactly "pos0" in any case selects controller 0 and any
										// other word with this prefix, such as "pos1", selects
										// controller 1; mixed-case prefixes like "Pos" are not
										// matched.
										if(tokens.sval.trim().startsWith("pos") || tokens.sval.trim().startsWith("POS")){
											int con = 0;
											if(tokens.sval.trim().equalsIgnoreCase("pos0"))
												con = 0;
											else
												con = 1;
											// Expects "(x, y)": "pos0 (12, 30)" stores 12 at
											// conPos[0][0][0] and 30 at conPos[0][1][0]; fractions
											// are truncated and a break in the pattern keeps the
											// values already stored.
											if((tt = tokens.nextToken()) == '('){
												if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
													conPos[con][0][0] = (int)tokens.nval;
													if((tt = tokens.nextToken()) == ','){
														if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
															conPos[con][1][0] = (int)tokens.nval;
															if((tt = tokens.nextToken()) == ')')
																break;
														}
													}
												}
											}
											break;
										}
										if(tokens.sval.trim().equalsIgnoreCase("led")){
											// Fetches or creates this section's list and puts it
											// back after appending, so lists grow across lines and
											// repeated sections.
											ArrayList myLeds = (ArrayList)leds.get(new Integer(itemIndex));
											if(myLeds == null)
												myLeds = new ArrayList();
											// Position 0 uses the named LED format; positions 1
											// and 2 use the unnamed one with the item code as LED
											// type.
											if(itemIndex == 0)
												myLeds.add(parseConLed(tokens));
											else
												myLeds.add(parseDevLed(tokens, itemIndex));
											leds.put(new Integer(itemIndex), myLeds);
										}
										break;
								}
							}
						}
						itemIndex = inItem;
						break;
					// Position 11 reads only named led lines; the Led objects carry type 0 from
					// parseConLed but are stored under key 11.
					case 11:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							tokens.quoteChar('\"');
							while((tt = tokens.nextToken()) != tokens.TT_EOF){
								switch(tt){
									case StreamTokenizer.TT_WORD:
										if(tokens.sval.trim().equalsIgnoreCase("led")){
											ArrayList myLeds = (ArrayList)leds.get(new Integer(itemIndex));
											if(myLeds == null)
												myLeds = new ArrayList();
											if(itemIndex == 11)
												myLeds.add(parseConLed(tokens));
											leds.put(new Integer(itemIndex), myLeds);
										}
										break;
								}
							}
						}
						itemIndex = inItem;
						break;
					// The layout section sets the enclosure picture, and "dual-single" followed by
					// YES (case-insensitive) marks a dual-single enclosure.
					case ITEM_LAYOUT:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							tokens.quoteChar('\"');
							while((tt = tokens.nextToken()) != tokens.TT_EOF){
								switch(tt){
									case StreamTokenizer.TT_WORD:
										if(tokens.sval.trim().equalsIgnoreCase("name")){
											if((tt = tokens.nextToken()) == '\"')
												layoutPic = tokens.sval;
											break;
										}
										if(tokens.sval.trim().equalsIgnoreCase("dual-single")){
											// With default StreamTokenizer settings '-' is a
											// numeric character that also continues a word, so
											// "dual-single" arrives as one word.
											tt = tokens.nextToken();
											if(tokens.sval.equalsIgnoreCase("YES"))
												dualSingle = true;
											break;
										}
										
										break;
								}
							}
						}
						itemIndex = inItem;
						break;
					// Takes the first number of each content line, so with several lines the last
					// one wins.
					case ITEM_NUM_OF_ROW:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER)//assume only one line and one number
								numOfRow = (int) tokens.nval;
						}
						itemIndex = inItem;
						break;
					case ITEM_NUM_OF_COL:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER)//assume only one line and one number
								numOfCol = (int) tokens.nval;
						}
						itemIndex = inItem;
						break;
					case ITEM_DISK_DIRECTION:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER)//assume only one line and one number
								diskDirection = (int) tokens.nval;
						}
						itemIndex = inItem;
						break;
					case ITEM_LCD:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							tokens.quoteChar('\"');
							while((tt = tokens.nextToken()) != tokens.TT_EOF){
								switch(tt){
									case StreamTokenizer.TT_WORD:
										if(tokens.sval.trim().equalsIgnoreCase("name")){
											if((tt = tokens.nextToken()) == '\"')
												lcdPic = tokens.sval;
											break;
										}
										if(tokens.sval.trim().equalsIgnoreCase("led")){
											ArrayList myLeds = (ArrayList)leds.get(new Integer(itemIndex));
											if(myLeds == null)
												myLeds = new ArrayList();
											myLeds.add(parseLcdLed(tokens));
											leds.put(new Integer(itemIndex), myLeds);
										}
										break;
								}
							}
						}
						itemIndex = inItem;
						break;
				
					case ITEM_DISK_TYPE:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							// The number is compared as a float, so "2.5" matches and "2.50" does
							// too, since both parse to the same value.
							if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER && (float)tokens.nval == 2.5)//assume only one line and one number
								smallDisk = true;
						}
						itemIndex = inItem;
						break;
					// The first content line starts a grid read of numOfRow lines, including that
					// one, taking numOfCol numbers from each; with 2 rows, 3 columns and lines "1
					// 2 3" and "4 5 6" the map is {{1,2,3},{4,5,6}}.
					case ITEM_MAP:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							// Reallocated for each content line reached here, so missing numbers
							// read as 0; rows read inside the loop are not checked for headers or
							// comments.
							idMap = new int[numOfRow][numOfCol];
							for(int i = 0; i < numOfRow; i++){
								tokens = new StreamTokenizer(new StringReader(line));
								for(int j = 0; j < numOfCol; j++){
									if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER){
										idMap[i][j] = (int)tokens.nval;
									}
								}
								// Stops at end of file; the outer loop then sees a null line and
								// finishes.
								if(i < numOfRow - 1 && (line = in.readLine()) == null)
									break;
							}
						}
						itemIndex = inItem;
						break;
					// A recognised item code without a case aborts parsing here, leaving earlier
					// results in place.
					default:
						System.err.println("parseCtlrDef::Parsing error ("+ itemIndex +")");
						return;
				}
			}
		}
		catch (IOException e){
			e.printStackTrace();
		}		
	}
	/**
	 * Parses a JBOD definition using the same section grammar as parseCtlrDef, but it has no case
	 * for item 11 and reads no dual-single flag. It also sends every led line in sections 0 to 2
	 * to parseDevLed and stores the layout picture in JBODlayoutPic. It clears enclosure so
	 * getLayout returns that picture.
	 */
	public void parseJBODDef(String file){
		enclosure = false;
		this.file = file;
		BufferedReader in = null;

		try{
			if(codeBase.equals("")){
				if(new File(file).isFile()){
					in = new BufferedReader(new FileReader(new File(file)));
				}
				else
					in = new BufferedReader(new InputStreamReader(ParseDef.class.getResource(file).openStream()));
			}
			else{
				// Same source selection as parseCtlrDef: HTTP host derived from codeBase, with the
				// classpath as fallback.
				try {
					in = new BufferedReader(new InputStreamReader(new URL("http", codeBase.toLowerCase().replaceAll("http:", "").replaceAll("/", ""), "/" + file).openStream()));
				} catch (Exception ex) {
					in = new BufferedReader(new InputStreamReader(ParseDef.class.getResource(file).openStream()));
				}
			}
			StreamTokenizer tokens;
			String line; 
			int tt = 0;
			int itemIndex = -1;
			int inItem = -1;
			while((line = in.readLine()) != null && (itemIndex = getItemIndex(line)) == -1);
			while(itemIndex != -1 && line != null) {//loop items
				switch(itemIndex){
					case 0:
					case 1:
					case 2:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							tokens.quoteChar('\"');
							while((tt = tokens.nextToken()) != tokens.TT_EOF){
								switch(tt){
									case StreamTokenizer.TT_WORD:
										if(tokens.sval.trim().equalsIgnoreCase("name")){
											if((tt = tokens.nextToken()) == '\"')
												controllerPic = tokens.sval;
											break;
										}
										if(tokens.sval.trim().equalsIgnoreCase("cover")){
											if((tt = tokens.nextToken()) == '\"')
												coverPic = tokens.sval;
											break;
										}
										if(tokens.sval.trim().equalsIgnoreCase("redundantRotate")){
											if((tt = tokens.nextToken()) == '\"'){
												try{
													ctlrRotate[1] = Integer.parseInt(tokens.sval)%4;
												}
												catch(Exception e){}
											}
											break;
										}
										if(tokens.sval.trim().startsWith("pos") || tokens.sval.trim().startsWith("POS")){
											int con = 0;
											if(tokens.sval.trim().equalsIgnoreCase("pos0"))
												con = 0;
											else
												con = 1;
											if((tt = tokens.nextToken()) == '('){
												if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
													conPos[con][0][0] = (int)tokens.nval;
													if((tt = tokens.nextToken()) == ','){
														if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
															conPos[con][1][0] = (int)tokens.nval;
															if((tt = tokens.nextToken()) == ')')
																break;
														}
													}
												}
											}
											break;
										}
										// Unlike parseCtlrDef, position 0 here also uses the
										// unnamed LED format, so those Led objects get no name
										// from the parser.
										if(tokens.sval.trim().equalsIgnoreCase("led")){
											ArrayList myLeds = (ArrayList)leds.get(new Integer(itemIndex));
											if(myLeds == null)
												myLeds = new ArrayList();
											myLeds.add(parseDevLed(tokens, itemIndex));
											leds.put(new Integer(itemIndex), myLeds);
										}
										break;
								}
							}
						}
						itemIndex = inItem;
						break;
					case ITEM_LAYOUT:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							tokens.quoteChar('\"');
							while((tt = tokens.nextToken()) != tokens.TT_EOF){
								switch(tt){
									case StreamTokenizer.TT_WORD:
										// Only name is read in a JBOD layout section; other
										// keywords on these lines are ignored.
										if(tokens.sval.trim().equalsIgnoreCase("name")){
											if((tt = tokens.nextToken()) == '\"')
												JBODlayoutPic = tokens.sval;
											break;
										}
										break;
								}
							}
						}
						itemIndex = inItem;
						break;
					case ITEM_NUM_OF_ROW:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER)//assume only one line and one number
								numOfRow = (int) tokens.nval;
						}
						itemIndex = inItem;
						break;
					case ITEM_NUM_OF_COL:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER)//assume only one line and one number
								numOfCol = (int) tokens.nval;
						}
						itemIndex = inItem;
						break;
					case ITEM_DISK_DIRECTION:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER)//assume only one line and one number
								diskDirection = (int) tokens.nval;
						}
						itemIndex = inItem;
						break;
					case ITEM_LCD:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							tokens.quoteChar('\"');
							while((tt = tokens.nextToken()) != tokens.TT_EOF){
								switch(tt){
									case StreamTokenizer.TT_WORD:
										if(tokens.sval.trim().equalsIgnoreCase("name")){
											if((tt = tokens.nextToken()) == '\"')
												lcdPic = tokens.sval;
											break;
										}
										if(tokens.sval.trim().equalsIgnoreCase("led")){
											ArrayList myLeds = (ArrayList)leds.get(new Integer(itemIndex));
											if(myLeds == null)
												myLeds = new ArrayList();
											myLeds.add(parseLcdLed(tokens));
											leds.put(new Integer(itemIndex), myLeds);
										}
										break;
								}
							}
						}
						itemIndex = inItem;
						break;
					// Sets smallDisk only for 2.5, as in parseCtlrDef.
					case ITEM_DISK_TYPE:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							tokens = new StreamTokenizer(new StringReader(line));
							if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER && (float)tokens.nval == 2.5)//assume only one line and one number
								smallDisk = true;
						}
						itemIndex = inItem;
						break;
					// Same row-by-row grid read as parseCtlrDef, so numOfRow and numOfCol must be
					// parsed first or the map is empty.
					case ITEM_MAP:
						while((line = in.readLine()) != null && (inItem = getItemIndex(line)) == -1){//dump other line
							if(line.length() == 0 || line.startsWith("//"))//dump comments and empty line
								continue;
							idMap = new int[numOfRow][numOfCol];
							for(int i = 0; i < numOfRow; i++){
								tokens = new StreamTokenizer(new StringReader(line));
								for(int j = 0; j < numOfCol; j++){
									if((tt = tokens.nextToken()) != StreamTokenizer.TT_EOF && tt == StreamTokenizer.TT_NUMBER){
										idMap[i][j] = (int)tokens.nval;
									}
								}
								if(i < numOfRow - 1 && (line = in.readLine()) == null)
									break;
							}
						}
						itemIndex = inItem;
						break;
					// Item 11 and every other code without a case stop JBOD parsing here.
					default:
						System.err.println("parseJBODDef::Parsing error ("+ itemIndex +")");
						return;
				}
			}
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * Reads "(x, y) size" from the tokens after the led keyword: "led (10, 20) 6" gives x 10, y
	 * 20, SIZE 6 and color 1. At the first mismatch the remaining fields keep their Led
	 * constructor values, and the partial Led is still returned and added.
	 */
	private Led parseDevLed(StreamTokenizer tokens, int type)throws IOException{
		int tt = 0;
		Led led = new Led(ledMap, type);
		if((tt = tokens.nextToken()) == '('){
			if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
				led.x = (int)tokens.nval;
				if((tt = tokens.nextToken()) == ','){
					if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
						led.y = (int)tokens.nval;
						if((tt = tokens.nextToken()) == ')'){
							if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
								led.SIZE = (int)tokens.nval;
								led.color = 1;
							}
						}
					}
				}
			}
		}
		return led;		
	}
	/**
	 * Reads "NAME (x, y) size [color]" after the led keyword: "led power (5, 8) 4 2" gives name
	 * power, x 5, y 8, SIZE 4 and color 2. The name must be an unquoted word, a missing color
	 * keeps the constructor's value, and the Led is always created with type 0.
	 */
	private Led parseConLed(StreamTokenizer tokens)throws IOException{
		int tt = 0;
		Led led = new Led(ledMap, 0);
		if((tt = tokens.nextToken()) == StreamTokenizer.TT_WORD){//led name
			led.name = tokens.sval.trim();
			if((tt = tokens.nextToken()) == '('){
				if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
					led.x = (int)tokens.nval;
					if((tt = tokens.nextToken()) == ','){
						if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
							led.y = (int)tokens.nval;
							if((tt = tokens.nextToken()) == ')'){
								if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
									led.SIZE = (int)tokens.nval;
									if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER)
										led.color = (int)tokens.nval;
								}
							}
						}
					}
				}
			}
		}
		return led;
	}
	/**
	 * Same named format as parseConLed, but the Led is created with type ITEM_LCD, matching the
	 * key under which the lcd section stores it.
	 */
	private Led parseLcdLed(StreamTokenizer tokens)throws IOException{
		int tt = 0;
		Led led = new Led(ledMap, ITEM_LCD);
		if((tt = tokens.nextToken()) == StreamTokenizer.TT_WORD){//led name
			led.name = tokens.sval.trim();
			if((tt = tokens.nextToken()) == '('){
				if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
					led.x = (int)tokens.nval;
					if((tt = tokens.nextToken()) == ','){
						if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
							led.y = (int)tokens.nval;
							if((tt = tokens.nextToken()) == ')'){
								if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER){
									led.SIZE = (int)tokens.nval;
									if((tt = tokens.nextToken()) == StreamTokenizer.TT_NUMBER)
										led.color = (int)tokens.nval;
								}
							}
						}
					}
				}
			}
		}
		return led;		
	}
	/**
	 * Only lines beginning with ":" at column 0 are headers; for example ":numOfRow" yields 0x65,
	 * and any other line yields -1.
	 */
	private int getItemIndex(String line){
		int rc = -1;
		if(line.startsWith(":")){
			rc = getItemIndexByName(line.substring(1, line.length()));
		}
		return rc;
	}
	/**
	 * Resolves a header name to an item code: fixed names are matched case-insensitively, and any
	 * other name maps to the first SAFTECode.SAFTESTRING entry that starts with its uppercased
	 * form. A name that resolves to nothing gives -1, so its header is treated as an ordinary
	 * line.
	 */
	private int getItemIndexByName(String name){
		String item = "";
		// Exactly "bbu2" in any case, untrimmed, is cut to its first two characters before
		// matching, so ":BBU2" resolves through "BB".
		if(!name.equalsIgnoreCase("bbu2"))
			item = name.trim();
		else
			item = name.substring(0, 2);
		int itemIndex = -1;
		
		if(item.equalsIgnoreCase("layout"))
			itemIndex = ITEM_LAYOUT;
		else if(item.equalsIgnoreCase("numOfRow"))
			itemIndex = ITEM_NUM_OF_ROW;
		else if(item.equalsIgnoreCase("numOfCol"))
			itemIndex = ITEM_NUM_OF_COL;
		else if(item.equalsIgnoreCase("diskDirection"))
			itemIndex = ITEM_DISK_DIRECTION;
		else if(item.equalsIgnoreCase("lcd"))
			itemIndex = ITEM_LCD;
		else if(item.equalsIgnoreCase("map"))
			itemIndex = ITEM_MAP;
		else if(item.equalsIgnoreCase("disktype"))
			itemIndex = ITEM_DISK_TYPE;
		else{
			// The match runs from entry to name, so a header may abbreviate an entry and resolves
			// to the earliest entry it prefixes.
			for(int i = 0; i < SAFTECode.SAFTESTRING.length; i++){
				if(SAFTECode.SAFTESTRING[i].startsWith(item.toUpperCase())){
					itemIndex = i;
					break;
				}
			}
		}
		return itemIndex;
	}
	/**Enclosure layout path after parseCtlrDef, JBOD layout path after parseJBODDef*/
	public String getLayout(){
		if(enclosure) return layoutPic;
		else return JBODlayoutPic;
	}
	public String getLcdPicture(){
		return lcdPic;
	}
	public int getDiskDirection(){
		return diskDirection;
	}
	public String getCtlrPic(){
		return controllerPic;
	}
	public boolean isSmallDiskType(){
		return smallDisk;
	}
	/**
	 * Returns the live [X/Y][position] array for controller 0 or 1, so callers see later
	 * recalCtlrPos results.
	 */
	public int[][] getCtlrPos(int ctlrNum){
		return conPos[ctlrNum];
	}
	/**
	 * Slot must be 0 or 1; slot 1 holds the parsed redundantRotate value.
	 */
	public int getCtlrRotate(int slot){
		return ctlrRotate[slot];
	}
	/**
	 * Derives positions 2 to 4 for controller i by turning parsed position 1 within an enclosure
	 * of ew by eh, for a controller of cw by ch, and overwrites them on every call. With x 10, y
	 * 20, ew 200, eh 100, cw 50 and ch 30 it gives (20, 140), then (140, 50), then (50, 10).
	 */
	public void recalCtlrPos(int i, int ew, int eh, int cw, int ch){
		int x = conPos[i][0][0];
		int y =conPos[i][1][0];
		conPos[i][0][1] = y; conPos[i][1][1] = ew - x - cw;//Position 2
		conPos[i][0][2] = ew - x - cw; conPos[i][1][2] = eh - y - ch;//Position 3
		conPos[i][0][3] = eh - y - ch; conPos[i][1][3] = x;//Position 4
	}
	/**
	 * Searches only the LEDs stored under key 0, case-sensitively, and returns the first whose
	 * name matches, or null when no list or no match exists.
	 */
	public Led getCtlrLed(String name){
		Led tarLed = null;
		ArrayList myLeds = (ArrayList)leds.get(new Integer(0));
		for(int i = 0; myLeds != null && i < myLeds.size(); i++){
			if(((Led)myLeds.get(i)).name.equals(name)){
				tarLed = (Led)myLeds.get(i);
				break;
			}
		}
		return tarLed;
	}
	/**
	 * Returns the stored list itself, so changes by the caller affect this object; null when no
	 * led line was read for that item code.
	 */
	public ArrayList getLed(int type){
		return (ArrayList)leds.get(new Integer(type));
	}
	public int getNumOfRow(){
		return numOfRow;
	}
	public int getNumOfCol(){
		return numOfCol;
	}
	public int[][] getMap(){
		return idMap;
	}
	public String getCoverPic(){
		return coverPic;
	}
	public boolean isDualSingle(){
		return dualSingle;
	}
}
