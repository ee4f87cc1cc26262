/*
 * Stores the drawing coordinates of a vertex as whole numbers and shows them as "(x,y)"; the value
 * is not editable and always passes verification.
 */
package fr.prineno.rcr.tallatec.model;

/**
  Property of a CG that represent its position on the drawing area.
  Its value is not editable.
  */
public class PositionProperty extends CGObjectProperty {

  protected Integer x;
  protected Integer y;

  public PositionProperty(double dx, double dy) {
    // The cast truncates toward zero, so (3.9, -2.7) becomes (3, -2).
    x = new Integer((int)dx);
    y = new Integer((int)dy);
  }
 public PositionProperty(int ix, int iy) {
    x = new Integer(ix);
    y = new Integer(iy);
  }
  public PositionProperty(String sx, String sy) {
    // If either string fails to parse, both coordinates fall back to 0, even when x parsed.
    try {
      x = new Integer(sx);
      y = new Integer(sy);
    } catch (Exception e) {x= new Integer(0); y= new Integer(0);}    
  }

  protected boolean verify() {return true;}

  public Object getValue(){ return "(" + x + "," + y + ")";}

  public int getX() {return x.intValue();}
  public int getY() {return y.intValue();}
 
  public String getKey(){return "position";}
  public String getEditString() {return "vertex coordinates";}
  public boolean isEditable(){return false;}

}
