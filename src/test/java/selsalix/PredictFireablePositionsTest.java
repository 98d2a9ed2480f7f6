package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.util.Utils;

public class PredictFireablePositionsTest
{
  @Test
  public void arcCoversEveryReachablePointAroundTheFirstBearing()
  {
    // Fired at from due south, the first bearing is north and the arc crosses it; from due north
    // it is south, where the bearings of the points wrap.
    for (Point2D.Double firePos : new Point2D.Double[] { new Point2D.Double(400, 100), new Point2D.Double(400, 560) })
    {
      // Positions must stay within 18 to 782 and 18 to 582.
      PredictFireablePositions predictions = new PredictFireablePositions(18, 782, 582);
      predictions.CalculatePosiblePositions(new Point2D.Double(400, 400), 8, Math.PI / 2, 2, firePos);
      double first = Math.atan2(0, 400 - firePos.getY());
      // The difference is taken clockwise from the arc's start and made absolute, so a bearing
      // past north still falls inside the arc.
      assertTrue(Utils.normalAbsoluteAngle(first - predictions.angleBegin_) <= predictions.angleArc_);
      assertTrue(predictions.angleArc_ < Math.PI);
      assertTrue(predictions.posiblePositions_.size() > 4);
      for (Point2D.Double position : predictions.posiblePositions_)
      {
        double bearing = Math.atan2(position.getX() - firePos.getX(), position.getY() - firePos.getY());
        // The slack allows for rounding at the arc's ends.
        assertTrue(Utils.normalAbsoluteAngle(bearing - predictions.angleBegin_) <= predictions.angleArc_ + 1e-9);
      }
    }
  }

  @Test
  public void pathsStopAtTheWallsAndWhenTheBulletArrives()
  {
    PredictFireablePositions predictions = new PredictFireablePositions(18, 782, 582);
    // Next to the west wall and driving at it, fired at from the east.
    predictions.CalculatePosiblePositions(new Point2D.Double(30, 300), -8, Math.PI / 2, 2, new Point2D.Double(700, 300));
    assertTrue(predictions.posiblePositions_.size() > 4);
    for (Point2D.Double position : predictions.posiblePositions_)
    {
      // No path leaves the field's margins, even when heading into the wall.
      assertTrue(position.getX() >= 18 && position.getX() <= 782 && position.getY() >= 18 && position.getY() <= 582);
    }
    // Fired at from 20 away, the bullet arrives next turn: each of the four paths has two points.
    predictions.CalculatePosiblePositions(new Point2D.Double(400, 300), 0, 0, 2, new Point2D.Double(400, 280));
    assertEquals(8, predictions.posiblePositions_.size());
  }
}
