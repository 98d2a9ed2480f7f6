/*
 * Tracks one bullet wave, from whichever side fired it: where and when it was fired, its speed,
 * the angular window it was aimed across, and the target's speed, heading and distance at that
 * moment. IsValid reports whether the wave has yet to pass a point, and GetPosition maps a point
 * to a fraction of the window.
 */
package selsalix;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

public class BulletFollower
{
  Point2D.Double firePos_;
  double angleBegin_;
  double angleArc_;
  double distance_;
  double bulletSpeed_;
  double minLimit_;
  double alreadyWaveEvadePosition_;
  long turnInitial_;


  //Save information when you fired:
  double velTarget_;
  double headingTarget_;
  double distanceTarget_;

  public BulletFollower(Point2D.Double firePos, double angleBegin, double angleArc, 
                        double distance, double bulletPower, double minLimit, long turn,
                        double velTarget, double headingTarget, double distanceTarget)
  {
    this.firePos_ = new Point2D.Double(firePos.getX(), firePos.getY());
    this.angleBegin_ = angleBegin;
    this.angleArc_ = angleArc;
    this.distance_ = distance;
    this.bulletSpeed_ = Rules.getBulletSpeed(bulletPower);
    this.minLimit_ = minLimit;
    this.turnInitial_ = turn;
    this.alreadyWaveEvadePosition_ = -1;

    this.velTarget_ = velTarget;
    this.headingTarget_ = headingTarget;
    this.distanceTarget_ = distanceTarget;
  }

  /**
   * Still valid while distance to the point, less minLimit_, exceeds the distance travelled, speed
   * × turns elapsed; e.g. speed 14 after 10 turns is 140, and a point 200 away with limit 18 gives
   * 182 > 140, so true. A negative limit keeps the wave until it has passed the point by that
   * margin.
   */
  public boolean IsValid(Point2D.Double objetive, long turn)
  {
    if (this.firePos_.distance(objetive) - this.minLimit_ > this.bulletSpeed_ * (turn - this.turnInitial_))
    {
      return true;
    }
    return false;
  }

  /**
   * Bearing from the fire point (clockwise from north), offset from angleBegin_ into [0, 2π), over
   * angleArc_; e.g. begin 1.0, arc 0.5, bearing 1.25 gives 0.5. Bearings just before the window
   * wrap to near 2π, giving values above 1.
   */
  public double GetPosition(Point2D.Double objetive)
  {
    double angle = Math.atan2(objetive.getX() - this.firePos_.getX(), objetive.getY() - this.firePos_.getY());
    angle = Utils.normalAbsoluteAngle(angle - this.angleBegin_);
    return angle/this.angleArc_;
  }
}
