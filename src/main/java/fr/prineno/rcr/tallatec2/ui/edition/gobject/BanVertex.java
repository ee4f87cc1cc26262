/*
 * Vertex marking a ban, drawn as a circle crossed by a diagonal bar. BanView gives every view the
 * single shared BanRenderer and places edge ends on the ellipse inscribed in the vertex bounds;
 * BanRenderer reuses that same computation to find the ends of the bar. createCellAttributes takes
 * colours and border from the ban preferences and lets the cell size itself from the renderer's 20
 * by 20 preferred size. The vertex adds no popup menu actions.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecVertexRenderer;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

public class BanVertex extends DisplayedVertex {

	/**
	 * One renderer instance is shared by all ban views.
	 */
	private static BanRenderer myrenderer = new BanRenderer();

	private String id;

	public BanVertex(String id) {
		this.id = id;
	}

    @Override
	public VertexView createVertexView(TallatecGraphCell cell) {
        return new BanView(cell);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String displayText(ITallatecProject prj) {
		return "ban";
	}
	
    @Override
    public Map createCellAttributes(ITallatecProject prj,
    								TallatecGraphCell cell
    ) {
        Map map = new Hashtable();
        GraphConstants.setBackground(map, Preferences.backgroundColorBan());
        GraphConstants.setBorderColor(map, Preferences.borderColorBan());
        GraphConstants.setForeground(map, Preferences.foregroundColorBan());
        GraphConstants.setOpaque(map, true);
        GraphConstants.setInset(map, 0);
        GraphConstants.setBorder(map, BorderFactory.createLineBorder(Preferences.borderColorBan(), 1));
        GraphConstants.setResize(map, true);
        GraphConstants.setAutoSize(map, true);
        return map;
    }

    static class BanView extends VertexView {

        BanView(TallatecGraphCell cell) {
            super(cell);
        }

        @Override
        public CellViewRenderer getRenderer() {
            return myrenderer;
        }

        /**
         * Computes the point where the edge towards p meets the ellipse perimeter.
         */
        @Override
        public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) {
            // The edge and source are not used; only the view bounds and the point p decide the
            // result, which the view's attribute map then converts.
            Point2D point = getPerimeterPoint(getBounds(), source, p);
            return getAttributes().createPoint(point);
        }

        /**
         * Intersects the line from the ellipse centre through p with the ellipse. Substituting y -
         * y0 = d(x - x0) gives e*x² + f*x + g = 0, whose two roots lie on either side of the
         * centre, and the root nearer p is returned. For bounds (0,0,19,19) and p = (30,10): a = b
         * = 10, the centre is (10,10), d = 0, and the roots are 20 and 0. (20,10) is chosen
         * because it is 10 away, against 30. The source point is not used.
         */
        public static Point2D getPerimeterPoint(Rectangle2D rect, Point2D source, Point2D p){

            double x=rect.getX();
            double y=rect.getY();
            double a=(rect.getWidth() + 1)/2;//ellipse horizontal radius
            double b=(rect.getHeight() + 1)/2;//ellipse vertical radius

            double x0=x+a;//center of ellips x coord
            double y0=y+b;//center of ellips y coord
            double x1=p.getX();
            double y1=p.getY();
            double dx=x1-x0;//x translation with origin = ellipse center
            double dy=y1-y0;//y translation with origin = ellipse center

            //vertical line: the slope is undefined
            if(dx==0){
                // With p straight above or below the centre, the result is the top or bottom of
                // the ellipse, picked by the sign of dy and truncated to whole pixels.
                return new Point((int)x0,(int)(y0+b*dy/Math.abs(dy)));
            }
            double d=(dy/dx);
            double h=y0-d*x0;

            //x² coefficient
            double e=a*a*d*d + b*b;
            //x coefficient
            double f=-2*x0*e;
            //constant term
            double g=a*a*d*d*x0*x0 + b*b*x0*x0 - a*a*b*b;

            double det=Math.sqrt(f*f - 4*e*g);
            double xout1=(-f+det)/(2*e);
            double xout2=(-f-det)/(2*e);

            double yout1=d*xout1+h;
            double yout2=d*xout2+h;

            double dist1=Math.sqrt(Math.pow((xout1-x1), 2)+Math.pow((yout1-y1), 2));
            double dist2=Math.sqrt(Math.pow((xout2-x1), 2)+Math.pow((yout2-y1), 2));

            double xout,yout;
            if( dist1 < dist2){
                xout = xout1;
                yout = yout1;
            }else{
                xout = xout2;
                yout = yout2;
            }
            return new Point2D.Double( xout, yout );
        }
    }

	static class BanRenderer extends TallatecVertexRenderer {

		public BanRenderer() {
			super();
		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(20, 20);
		}
		
		@Override
		public void paint(Graphics g) {
			Dimension d = getSize();
            Graphics2D g2 = (Graphics2D) g;
            // Four-pixel stroke in the background colour, with the oval inset by 2 pixels on each
            // side.
            BasicStroke bigline = new BasicStroke(4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
            g2.setStroke(bigline);
            g.setColor(super.getBackground());
            g.drawOval(2, 2, d.width - 4, d.height - 4);
            
            // The bar runs between the perimeter points towards the top-left and bottom-right
            // corners. For a 20 by 20 component the ellipse has its centre at (10.5,10.5), so both
            // points lie on the diagonal and the bar crosses the circle from upper left to lower
            // right.
            Point2D p1 = BanView.getPerimeterPoint(
            				new Rectangle(2, 2, getBounds().width - 4, getBounds().height - 4),
            				null,
            				new Point2D.Float(2, 2)
            		);
            Point2D p2 = BanView.getPerimeterPoint(
            				new Rectangle(2, 2, getBounds().width - 4, getBounds().height - 4),
            				null,
            				new Point2D.Float(d.width - 4, d.height - 4)
            		);
			int x1 = (int) Math.round(p1.getX());
			int y1 = (int) Math.round(p1.getY());
			int x2 = (int) Math.round(p2.getX());
			int y2 = (int) Math.round(p2.getY());            
			g.drawLine(x1,y1,x2,y2);
		}
	}

	@Override
	public void createActions(ITallatecProject prj, JGraphEdition edition, JPopupMenu menu, Font menuFont, Point pt) {
	}
}
