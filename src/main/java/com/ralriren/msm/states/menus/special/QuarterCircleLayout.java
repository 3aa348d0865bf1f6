/*
 * Places a layout's widgets at evenly spaced angles along one quarter of an ellipse sized from the
 * layout's width and height, giving each widget the same size. The Quarter enum chooses which
 * quarter: it places the ellipse centre relative to the layout position and maps an angle from 0
 * to a half pi onto that quarter's arc. doLayout sizes one box as the distance between
 * neighbouring points, shrinks the radii by half a box, and walks the widgets from one end of the
 * arc to the other. The reverse flag decides which end comes first.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.math.FastMath;
import com.jme.math.Vector2f;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.IResizableWidget;

/**
 * Layouts widgets in a quadrant circular arc.
 * 
 * @see Quarter
 */
public class QuarterCircleLayout extends BaseLayout
{
    
    /**
     * The constants use x,y signs matching their names: Northeast points lie at +x,+y from the
     * centre, Northwest at -x,+y, Southeast at +x,-y and Southwest at -x,-y.
     */
    public static enum Quarter
    {
        Northwest
        {
            @Override
            public void setCircleCenter(Vector2f circleCenter, Vector2f position, float offsetX, float offsetY)
            {
                // Moving the centre by half of each radius centres the arc's bounding box on
                // position; the same holds in every constant.
                circleCenter.set(position.x+0.5f*offsetX, position.y-0.5f*offsetY);
            }
            
            @Override
            public void getPosition(Vector2f circleCenter, float angle, float widthRadius, float heightRadius, Vector2f postition)
            {
                // Angle 0 gives the +y end of this arc and a half pi gives the -x end.
                postition.x = -FastMath.sin(angle)*widthRadius+circleCenter.x;
                postition.y = FastMath.cos(angle)*heightRadius+circleCenter.y;
            }
        },
        Northeast
        {
            @Override
            public void setCircleCenter(Vector2f circleCenter, Vector2f position, float offsetX, float offsetY)
            {
                circleCenter.set(position.x-0.5f*offsetX, position.y-0.5f*offsetY);
            }
            
            @Override
            public void getPosition(Vector2f circleCenter, float angle, float widthRadius, float heightRadius, Vector2f postition)
            {
                postition.x = FastMath.cos(angle)*widthRadius+circleCenter.x;
                postition.y = FastMath.sin(angle)*heightRadius+circleCenter.y;
            }
        },
        Southeast
        {
            @Override
            public void setCircleCenter(Vector2f circleCenter, Vector2f position, float offsetX, float offsetY)
            {
                circleCenter.set(position.x-0.5f*offsetX, position.y+0.5f*offsetY);
            }
            
            @Override
            public void getPosition(Vector2f circleCenter, float angle, float widthRadius, float heightRadius, Vector2f postition)
            {
                postition.x = FastMath.cos(angle)*widthRadius+circleCenter.x;
                postition.y = -FastMath.sin(angle)*heightRadius+circleCenter.y;
            }
        },
        Southwest
        {
            @Override
            public void setCircleCenter(Vector2f circleCenter, Vector2f position, float offsetX, float offsetY)
            {
                circleCenter.set(position.x+0.5f*offsetX, position.y+0.5f*offsetY);
            }
            
            @Override
            public void getPosition(Vector2f circleCenter, float angle, float widthRadius, float heightRadius, Vector2f postition)
            {
                postition.x = -FastMath.sin(angle)*widthRadius+circleCenter.x;
                postition.y = -FastMath.cos(angle)*heightRadius+circleCenter.y;
            }
        };
        
        public abstract void setCircleCenter(Vector2f circleCenter, Vector2f position, float offsetX, float offsetY);
        
        public abstract void getPosition(Vector2f circleCenter, float angle, float widthRadius, float heightRadius, Vector2f postition);
    }
    
    /**
     * Scratch vectors are static, so all instances share them and each doLayout call overwrites
     * them.
     */
    private static Vector2f tempVec = new Vector2f();
    private Quarter quarter = Quarter.Northwest;
    private boolean reverse = false;
    
    public QuarterCircleLayout()
    {
        super();
    }

    public QuarterCircleLayout(Quarter quarter)
    {
        super();
        this.quarter = quarter;
    }

    public QuarterCircleLayout(Quarter quarter, boolean reverse)
    {
        super();
        this.quarter = quarter;
        this.reverse = reverse;
    }

    public QuarterCircleLayout(float width, float height)
    {
        super(width, height);
    }

    public QuarterCircleLayout(Vector2f position, float width, float height, float padding)
    {
        super(position, width, height, padding);
    }

    @Override
    public void doLayout()
    {        
        // Worked example, 3 widgets in a 100 by 100 layout: the step is a quarter pi, cos and sin
        // are 0.7071, the offsets are 29.29 and 70.71, and boxMaxSize is sqrt(857.9 + 5000) =
        // 76.54. That is the straight distance between neighbouring points on the full-size arc.
        float minWidth = width-width*FastMath.cos(FastMath.HALF_PI/(widgets.size()-1));
        minWidth = FastMath.sqr(minWidth);
        float minHeight = height*FastMath.sin(FastMath.HALF_PI/(widgets.size()-1));
        minHeight = FastMath.sqr(minHeight);
        float boxMaxSize = FastMath.sqrt(minWidth+minHeight);
        
        // Half a box is taken off each radius so the outer widgets stay inside the layout, and
        // padding adds back a fraction of a box. With the numbers above and zero padding, the
        // radius is 100 - 38.27 = 61.73.
        float widthRadius = width-boxMaxSize * 0.5f + boxMaxSize * xPadding;
        float heightRadius = height-boxMaxSize * 0.5f + boxMaxSize * yPadding;
        
        quarter.setCircleCenter(circleCenter, position, widthRadius, heightRadius);
        
        for (int i=0; i<widgets.size(); i++)
        {
            IResizableWidget widget = widgets.get(i);
            float angle;
            // Without reverse, the first widget gets a half pi and the last gets 0, so three
            // widgets get a half pi, a quarter pi and 0. Reverse flips this order.
            if(isReverse())
                angle = i/(float)(widgets.size()-1)*FastMath.HALF_PI;
            else
                angle = (widgets.size()-1-i)/(float)(widgets.size()-1)*FastMath.HALF_PI;
            // A null entry still uses up its angle, leaving a gap on the arc.
            if(widget!=null)
            {
                quarter.getPosition(circleCenter, angle, widthRadius, heightRadius, tempVec);
                widget.setPosition(tempVec);
                // Padding shrinks each widget by the same fraction of a box that was added to the
                // radii.
                widget.setSize(boxMaxSize-boxMaxSize * xPadding, boxMaxSize-boxMaxSize * yPadding);
            }
        }
    }
    
    private static Vector2f circleCenter = new Vector2f();

    public Quarter getQuarter()
    {
        return quarter;
    }

    public void setQuarter(Quarter quarter)
    {
        this.quarter = quarter;
    }

    public boolean isReverse()
    {
        return reverse;
    }

    public void setReverse(boolean reverse)
    {
        this.reverse = reverse;
    }
}
