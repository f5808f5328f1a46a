/*
 * Holds a freehand stroke as an Android Path plus the raw point lists it came from, with a
 * bounding box: the min corner in the inherited x and y, the max corner in x2 and y2. moveTo,
 * quadTo and lineTo extend the Path and the box together, using only each segment's end point. For
 * storage the points become comma-separated strings, and fromSerializedItem rebuilds the paint and
 * the Path from them. rescale and move work on a copy made by makeCopy.
 */
package com.zaldefen.livewall.client.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemType;

import java.util.ArrayList;
import java.util.List;

public class PathWallItem extends WallItem {

	/**
	 * Drawn by draw; the point lists turn into this Path only through initPath.
	 */
	private Path path;
	public String name;

	private List<Integer> xPoints = new ArrayList<Integer>();
	private List<Integer> yPoints = new ArrayList<Integer>();


	public int x2, y2;

	public int effect;

	/**
	 * Leaves the path and paint unset; fromSerializedItem calls init, which creates them.
	 */
	protected PathWallItem() {
		this.setColor(Color.GRAY);
		setSize(2);
	}


	protected PathWallItem(long wallId, List<Integer> xPoints, 
			List<Integer> yPoints, String uuid, Long id, String name,boolean local, int x, int y,  int size, int color, int effect) {
		super(wallId,uuid, id, x, y, size, color, "", local, null);
		this.name = name;
		this.effect = effect;
		this.xPoints = xPoints;
		this.yPoints = yPoints;
		init();
	}


	public Path getPath() {
		return path;
	}


	public PathWallItem(long wallId, String name, int x, int y, int paintSize, int paintColor, int effect) {
		this(wallId, new ArrayList<Integer>(), new ArrayList<Integer>(), null, null, name,true, x, y, paintSize, paintColor, effect);	
	}




	/**
	 * Rebuilds the Path from the lists. The first point is a moveTo, middle points are quadTo
	 * midpoints with the point before as control, and the last step is a lineTo to the point
	 * before the last. (0,0),(10,0),(20,0) give moveTo 0,0, quadTo to 5,0, lineTo 10,0. yPoints
	 * must be at least as long as xPoints.
	 */
	public void initPath() {
		setDone(true);

		float mX=0, mY = 0;
		int i = 0;
		for (Integer xPoint : xPoints) {
			int yPoint = yPoints.get(i);
			if (i==0) {
				moveTo(xPoint, yPoint);
			} else if (i<xPoints.size()-1){
				quadTo(mX, mY, ((float) xPoint + mX) / 2, ((float) yPoint + mY) / 2);
			} else {
				lineTo(mX, mY);
			}
			mX = xPoint;
			mY = yPoint;
			i++;
		}
		
		
	}


	private void init() {
		this.x2 = getX();
		this.y2 = getY();
		path = new Path();
		moveTo(this.x2, this.y2);

		this.setPaint(new Paint());
		getPaint().setAntiAlias(true);
		getPaint().setDither(true);
		// The global paint colour and size are defaults; the item's own colour, unless -1, and its
		// size override them.
		getPaint().setColor(WallPainter.paintColor);
		getPaint().setStyle(Paint.Style.STROKE);
		getPaint().setStrokeJoin(Paint.Join.ROUND);
		getPaint().setStrokeCap(Paint.Cap.ROUND);
		getPaint().setStrokeWidth(WallPainter.paintSize);
		getPaint().setAlpha(0xFF);

		if (getColor()!=-1) {
			getPaint().setColor(getColor());
		}
		// Blur also lowers alpha to 0x96; erase uses a transfer mode instead of a mask filter.
		if (effect==WallPainter.EFFECT_BLUR) {
			getPaint().setMaskFilter(WallItemsRepository.blur); 
			getPaint().setAlpha(0x96);
		}
		if (effect==WallPainter.EFFECT_EMBOSS) {
			getPaint().setMaskFilter(WallItemsRepository.emboss); 
			
		}
		if (effect==WallPainter.EFFECT_ERASE) {
			getPaint().setMaskFilter(null);
			getPaint().setXfermode(WallItemsRepository.erase);
			
		}
		
		getPaint().setStrokeWidth(getSize());
		
	}


	@Override
	public WallItem createOriginalItem() {
		return null;
	}

	/**
	 * Resets the bounding box to this single point.
	 */
	public void moveTo(float x, float y) {
		path.moveTo(x, y);
		this.setX((int) x);
		this.setY((int) y);
		this.x2 = (int) x;
		this.y2 = (int) y;
	}

	/**
	 * Only the end point widens the box; the control point is left out.
	 */
	public void quadTo(float x1, float y1, float x2, float y2) {
		path.quadTo(x1, y1, x2, y2);
		this.setX((int) Math.min(this.getX(), x2));
		this.setY((int)Math.min(this.getY(), y2));
		this.x2 = (int) Math.max(this.x2, x2);
		this.y2 = (int) Math.max(this.y2, y2);
	}

	public void lineTo(float x, float y) {
		path.lineTo(x, y);
		this.setX((int) Math.min(this.getX(), x));
		this.setY((int)Math.min(this.getY(), y));
		this.x2 = (int) Math.max(this.x2, x);
		this.y2 = (int) Math.max(this.y2, y);
	}

	/**
	 * Shifts the Path and the box; the point lists stay as they were.
	 */
	public void offset(float x, float y) {
		path.offset(x, y);
		this.setX(this.getX()+(int) x);
		this.setY(this.getY()+(int)y);
		this.x2 = this.x2 + (int) x;
		this.y2 = this.y2 + (int) y;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(this.path, getPaint());
	}

	/**
	 * Scales the box and the points with int truncation (15 * 0.5 = 7), but not the Path.
	 */
	public void fullRescale(float scale) {
		this.setX((int) (this.getX() * scale));
		this.setY((int) (this.getY() * scale));
		this.x2 = (int) (this.x2 * scale);
		this.y2 = (int) (this.y2 * scale);


		rescaleListOfPoints(this.xPoints, scale);
		rescaleListOfPoints(this.yPoints, scale);
		
	}

	@Override
	public PathWallItem rescale(float scale) {
		PathWallItem scaledPath = makeCopy();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		scaledPath.transform(matrix);
		// Size truncates: 3 * 0.5 gives 1.
		scaledPath.setSize((int)(getSize()*scale));
		return scaledPath;
	}
	private void rescaleListOfPoints(List<Integer> pointsToRescale, float scale) {
		List<Integer> rescaled = new ArrayList<Integer>();
		for (Integer pointToscale : pointsToRescale) {
			rescaled.add((int)(pointToscale * scale));
		}
		// Refills the same list object, so anyone holding it sees the new values.
		pointsToRescale.clear();
		pointsToRescale.addAll(rescaled);
	}

	@Override
	public void setSize(int size) {
		super.setSize(size);
		// The paint is still null during the no-argument constructor.
		if (getPaint()!=null) {
			getPaint().setStrokeWidth(this.getSize());
		}
	}


	@Override
	public void resizeAndMoveItem(int dx, int dy) {
		
	}


	@Override
	public void resizeItem(int dSize) {
		
	}


	public List<Integer> getxPoints() {
		return xPoints;
	}


	public void setxPoints(List<Integer> xPoints) {
		this.xPoints = xPoints;
	}


	public List<Integer> getyPoints() {
		return yPoints;
	}


	public void setyPoints(List<Integer> yPoints) {
		this.yPoints = yPoints;
	}


	@Override
	public ItemMap getSerializedItem() {
		ItemMap itemMap = super.getSerializedItem();
		itemMap.setType(ItemType.PathWallItem);
		StringBuilder sbX = new StringBuilder();
		for(Integer xIndividual:this.xPoints){
			sbX.append(xIndividual).append(",");
		}
		// Each value gets a trailing comma ([3,7] gives "3,7,"); parseFromCSV skips the empty last
		// piece.
		itemMap.put("xPosition", sbX.toString());
		StringBuilder sbY = new StringBuilder();
		for(Integer yIndividual:this.yPoints){
			sbY.append(yIndividual).append(",");
		}
		itemMap.put("yPosition", sbY.toString());
		itemMap.put("effect", effect+"");
		// The position lives only in the point lists.
		itemMap.remove("x");
		itemMap.remove("y");
		return itemMap;
	}
	
	
	
	@Override
	public void fromSerializedItem(ItemMap item) {
		super.fromSerializedItem(item);
		Object xPositionString=item.get("xPosition");
		if(xPositionString==null){
			throw new IllegalArgumentException("xPosition == null");
		}
		// Parsed values are appended to the existing lists.
		parseFromCSV(this.xPoints, (String) xPositionString); 
		Object yPositionString=item.get("yPosition");
		if(yPositionString==null){
			throw new IllegalArgumentException("yPosition == null");
		}
		parseFromCSV(this.yPoints, (String) yPositionString); 
		Object effectStr=item.get("effect");
		if(effectStr!=null){
			// Effect is optional; a non-numeric value throws NumberFormatException.
			effect = Integer.parseInt(String.valueOf(effectStr));
		}
		// reinit
		this.init();
		// init must run first because it creates the Path that initPath extends.
		this.initPath();
		
	}


	private void parseFromCSV(List<Integer> points, String positionString) {
		String[] positionsAsString = positionString.split(",");
		for (String current : positionsAsString) {
			if (current != null && !current.trim().equals("")) {
				points.add(new Integer(current));
			}

		}
	}
	
	

	public static PathWallItem fromMap(ItemMap m) {
		// Throws ClassCastException if the map describes another item type.
		return (PathWallItem) WallItem.fromMap(m);
	}

	
	@Override
	public PathWallItem move(float x, float y) {
		// The copy's point lists are not shifted.
		PathWallItem scaledPath = makeCopy();
		scaledPath.offset(x, y);
		return scaledPath;
	}
	
	
	@Override
	public void moveItem(int dx, int dy) {
		
	}


	public void transform(Matrix matrix) {
		this.path.transform(matrix);
	}


	@Override
	public PathWallItem makeCopy() {
		List<Integer> xPoints = new ArrayList<Integer> (this.getxPoints());
		List<Integer> yPoints = new ArrayList<Integer> (this.getyPoints());
		// The constructor's Path and paint are replaced just below with copies of this item's, so
		// the copy draws the same stroke.
		PathWallItem pathWallItem = new PathWallItem( this.getWallId(), xPoints, yPoints, this.getUUID(), this.getPersistId(), this.name, this.isLocal(), this.getX(), this.getY(),this.getSize(), this.getColor(), effect);
		pathWallItem.path = new Path(path);
		// the constructor starts the bounds at the min corner
		pathWallItem.x2 = this.x2;
		pathWallItem.y2 = this.y2;
		pathWallItem.setPaint(new Paint(this.getPaint()));
		pathWallItem.name = this.name;
		pathWallItem.setDone(this.isDone());
		return pathWallItem;
	}


	@Override
	public Rect getBounds() {
		return new Rect(getX(), getY(), x2,this.y2);
	}


	@Override
	public int locateSelectionState(int x, int y) {
		// Rect.contains is false for an empty rect, so a single-point path cannot be selected.
		if (getBounds().contains(x, y)) {
			return SELECTED_FOR_MOVE;
		}
		return NOT_SELECTED;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PathWallItem that = (PathWallItem) o;

		if (effect != that.effect) return false;
		// Equality and hashCode use the point lists and effect, not the Path.
		if (xPoints != null ? !xPoints.equals(that.xPoints) : that.xPoints != null) return false;
		if (yPoints != null ? !yPoints.equals(that.yPoints) : that.yPoints != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (xPoints != null ? xPoints.hashCode() : 0);
		result = 31 * result + (yPoints != null ? yPoints.hashCode() : 0);
		result = 31 * result + effect;
		return result;
	}
}
