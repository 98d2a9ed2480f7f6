package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class CirclePatrolTest
{
  // On the circle of radius 100 around (400, 300), at its south point.
  Point2D.Double tank_ = new Point2D.Double(400, 200);

  CirclePatrol Patrol(boolean clockwise)
  {
    // The field limits are a margin of 18 inside 800 by 600: 18 to 782 and 18 to 582.
    return new CirclePatrol(new Point2D.Double(400, 300), 100, clockwise, 18, 782, 582);
  }

  @Test
  public void followsTheCircleEachWayAndDrivesBackwardsRatherThanTurningOverAQuarter()
  {
    // Clockwise from the south point is west: heading west already, straight ahead.
    CirclePatrol patrol = Patrol(true);
    patrol.SetTankStatus(tank_, 3 * Math.PI / 2, 0);
    patrol.CalculateMovement();
    // Heading order 0 means no turn; 20 is the distance ordered ahead.
    assertEquals(0, patrol.orderHeading_, 1e-9);
    assertEquals(20, patrol.orderAhead_, 1e-9);

    // Counter-clockwise is east: a half turn, so it drives backwards instead.
    patrol = Patrol(false);
    patrol.SetTankStatus(tank_, 3 * Math.PI / 2, 0);
    patrol.CalculateMovement();
    assertEquals(0, patrol.orderHeading_, 1e-9);
    assertEquals(-20, patrol.orderAhead_, 1e-9);

    // A target angle east of the center picks counter-clockwise, the arc's length away.
    patrol = Patrol(true);
    patrol.SetAngularDestiny(Math.PI / 2);
    patrol.SetTankStatus(tank_, Math.PI / 2, 0);
    patrol.CalculateMovement();
    assertFalse(patrol.clockwise_);
    // A quarter circle of radius 100: about 157.08.
    assertEquals(Math.PI / 2 * 100, patrol.orderAhead_, 1e-9);
    assertEquals(0, patrol.orderHeading_, 1e-9);
  }

  @Test
  public void stopsBeforeAWallAhead()
  {
    CirclePatrol patrol = Patrol(true);
    patrol.orderAhead_ = 20;
    // 8 + 6 + 4 + 2 of braking and 8 more south from y 45 ends at 17, beyond the margin.
    patrol.SetTankStatus(new Point2D.Double(400, 45), Math.PI, 8);
    assertTrue(patrol.IsGoingToHitAWall());
    assertEquals(0, patrol.orderAhead_, 1e-9);

    patrol.orderAhead_ = 20;
    // One further north, the stop lands at 18, on the margin, which does not count as hitting.
    patrol.SetTankStatus(new Point2D.Double(400, 46), Math.PI, 8);
    assertFalse(patrol.IsGoingToHitAWall());

    // Backing up north: driving backwards moves against the heading.
    patrol.orderAhead_ = -20;
    patrol.SetTankStatus(new Point2D.Double(400, 45), 0, -8);
    assertTrue(patrol.IsGoingToHitAWall());
  }
}
