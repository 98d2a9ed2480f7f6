/*
 * Turns a goal of circling a center at a radius, in a chosen direction, into per-turn drive
 * orders, optionally steering toward a target angle around that center. Each turn the caller
 * passes the tank's position, heading and speed to SetTankStatus, then calls CalculateMovement to
 * fill orderAhead_ and orderHeading_ (a turn relative to the current heading). It may then call
 * IsGoingToHitAWall, which can zero orderAhead_. Center, radius, direction and target angle can
 * change between turns.
 */
package selsalix;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

public class CirclePatrol
{
  Point2D.Double center_;
  double rad_;
  Point2D.Double tank_;
  double vel_;
  double heading_;
  double orderAhead_;
  double orderHeading_;
  boolean clockwise_;
  double minLimit_;
  double maxXLimit_;
  double maxYLimit_;
  /**
   * Target bearing around the center; any negative value means no target, and plain circling is
   * used.
   */
  double angTargeted_;

  public CirclePatrol(Point2D.Double center, double rad, boolean clockwise, double minLimit, double maxXLimit, double maxYLimit)
  {
    this.center_ = new Point2D.Double(center.getX(), center.getY());
    this.rad_ = rad;
    this.clockwise_ = clockwise;
    this.minLimit_ = minLimit;
    this.maxXLimit_ = maxXLimit;
    this.maxYLimit_ = maxYLimit;
    this.angTargeted_ = -1;
  }

  public void ChangeCenter(Point2D.Double center) { this.center_ = new Point2D.Double(center.getX(), center.getY()); }
  public void ChangeRadius(double rad) { this.rad_ = rad; }
  public void SetClockwise(boolean clockwise) { this.clockwise_ = clockwise; }
  public void SetAngularDestiny(double angle) { this.angTargeted_ = angle; }
  public void AnulateAngularDestiny() { this.angTargeted_ = -1; }
  public void SetTankStatus(Point2D.Double tank, double heading, double vel) 
  { 
    this.tank_ = tank;
    this.heading_ = heading;
    this.vel_ = vel;
  }

  public void CalculateMovement()
  {
    double distance = this.center_.distance(this.tank_);
    // Default advance when no target angle is set.
    this.orderAhead_ = 20;
    if (this.angTargeted_ >= 0)
    {
      double workAngle = Math.atan2(this.tank_.getX() - this.center_.getX(),
                                       this.tank_.getY() - this.center_.getY());
      // Signed angular gap from the tank to the target; a positive gap picks clockwise motion,
      // overriding any direction set earlier. The advance becomes the arc length, e.g. a gap of
      // 0.5 rad at distance 200 gives 100 px.
      workAngle = Utils.normalRelativeAngle(this.angTargeted_ - workAngle);
      if (workAngle > 0) this.clockwise_ = true;
      else this.clockwise_ = false;

      this.orderAhead_ = Math.abs(workAngle * distance);
    }
    double angleToCenter = Math.atan2(this.center_.getX() - this.tank_.getX(), 
                                     this.center_.getY() - this.tank_.getY());
    double modifier;
    
    // Inside the circle the offset from the center bearing grows from 90° at the rim to 180° at
    // the center, steering outward; e.g. distance = rad/2 gives 3π/4. Outside it,
    // asin(rad/distance) is the tangent angle, e.g. distance 2·rad gives π/6.
    if (distance <= this.rad_) modifier = (Math.PI/2) + ((this.rad_ - distance)/this.rad_) * (Math.PI/2);
    else modifier = Math.asin(this.rad_/distance);

    // Subtracting the offset gives clockwise travel: north of the center, the bearing to it is π,
    // and π − π/2 = π/2, heading east.
    if (this.clockwise_) this.orderHeading_ = Utils.normalAbsoluteAngle(angleToCenter - modifier);
    else this.orderHeading_ = Utils.normalAbsoluteAngle(angleToCenter + modifier);
    this.orderHeading_ -= this.heading_;
    this.orderHeading_ = Utils.normalRelativeAngle(this.orderHeading_);

    // Drive backwards instead of turning more than a quarter turn
    if (Math.abs(this.orderHeading_) > Math.PI / 2)
    {
      this.orderHeading_ += Math.PI;
      this.orderHeading_ = Utils.normalRelativeAngle(this.orderHeading_);
      this.orderAhead_ = -this.orderAhead_;
    }

  }
  /**
   * Sums the distance still covered while braking by Rules.DECELERATION per turn, e.g. 8+6+4+2 =
   * 20 from speed 8. It adds one more MAX_VELOCITY step if the order keeps driving that way, then
   * projects along the current heading. Outside the inset field it stops the advance order and
   * returns true.
   */
  public boolean IsGoingToHitAWall()
  {
    double vel = this.vel_;
    double recorridoRestante = 0;
    if (vel > 0 || (vel == 0 && this.orderAhead_ > 0))
    {
      while (vel > 0)
      {
        recorridoRestante += vel;
        vel = vel - Rules.DECELERATION;
      }
      if (this.orderAhead_ > 0) recorridoRestante += Rules.MAX_VELOCITY;
    }
    else
    {
      while (vel < 0)
      {
        recorridoRestante += vel; 
        vel = vel + Rules.DECELERATION;
      }
      if (this.orderAhead_ < 0) recorridoRestante -= Rules.MAX_VELOCITY;
    }
    double x = this.tank_.getX() + Math.sin(this.heading_) * recorridoRestante;
    double y = this.tank_.getY() + Math.cos(this.heading_) * recorridoRestante;
    if (x < this.minLimit_ || y < this.minLimit_ || x > this.maxXLimit_ || y > this.maxYLimit_)
    {
      this.orderAhead_ = 0;
      return true;
    }
    return false;
  }
}
