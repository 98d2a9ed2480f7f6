package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class BulletFollowerTest
{
  /**
   * The target is 100 due north of the fire point.
   */
  Point2D.Double target_ = new Point2D.Double(100, 200);

  /**
   * A positive minLimit makes one of our waves; a negative one makes an enemy wave.
   */
  BulletFollower Wave(double minLimit)
  {
    // Power 2 travels 14 a turn, fired at turn 10 from (100, 100).
    return new BulletFollower(new Point2D.Double(100, 100), 6.0, 0.6, 100, 2, minLimit, 10, 0, 0, 100);
  }

  @Test
  public void validUntilTheWavePassesTheTarget()
  {
    // Our wave ends minLimit before the target: 100 - 18 > 14 * 5, not 14 * 6.
    assertTrue(Wave(18).IsValid(target_, 15));
    assertFalse(Wave(18).IsValid(target_, 16));
    // An enemy wave ends minLimit after us: 100 + 18 > 14 * 8, not 14 * 9.
    assertTrue(Wave(-18).IsValid(target_, 18));
    assertFalse(Wave(-18).IsValid(target_, 19));
  }

  @Test
  public void positionIsTheFractionOfTheArcAcrossNorth()
  {
    // Bearing 0 from the fire point is 0.283 past the arc's start at 6.0.
    assertEquals((2 * Math.PI - 6.0) / 0.6, Wave(18).GetPosition(target_), 1e-9);
  }
}
