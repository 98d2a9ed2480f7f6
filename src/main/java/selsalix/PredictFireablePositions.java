/*
 * Simulates where a moving robot could be while a bullet fired from a given point is still in
 * flight, and reduces those points to a bearing arc seen from the shooter.
 * CalculatePosiblePositions first sets the shared shot state (fire point, bullet speed, bearing to
 * the start) and then runs four tick-by-tick paths: forward and backward, each turning toward one
 * of the two headings perpendicular to the line to the shooter. Before every tick a path calls
 * CheckFinal, which records the point, widens the left and right bearing bounds and the farthest
 * distance, and ends the path when it leaves the field or the bullet could have arrived. The
 * results stay in the fields for callers to read afterwards.
 */
package selsalix;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.Rules;
import robocode.util.Utils;

public class PredictFireablePositions
{
	public static final int MOV_CONST = 1;
	public static final int MOV_RIGHT = 2;
	public static final int MOV_LEFT = 4;
	public static final int MOV_ACELERATE_HEAD = 8;
	public static final int MOV_ACELERATE_BACK = 16;
	public static final int TURN_DISPERSATE = 10;

	Point2D.Double firePos_;
	double bulletSpeed_;
	/**
	 * Used both as the wall margin (a path ends below it or beyond the max limits) and as the
	 * extra radius added to the bullet's travel in the hit test.
	 */
	double minLimit_;
	double maxXLimit_;
	double maxYLimit_;

	double angle_; // angle from the fire position to the initial position
	/**
	 * Smallest and largest bearing offsets from angle_, normalized to (-pi, pi]; both start at 0,
	 * so the arc always contains the starting bearing.
	 */
	double angleRight_;
	double angleLeft_;
	/**
	 * angleBegin_ is the absolute bearing of the left edge and angleArc_ the clockwise width, so
	 * reachable bearings run from angleBegin_ to angleBegin_ + angleArc_.
	 */
	double angleBegin_;
	double angleArc_;
	/**
	 * Farthest distance from the fire point among recorded positions.
	 */
	double distance_;

	/**
	 * Every in-field position visited by the four paths, including the start once per path;
	 * cleared on each calculation.
	 */
	List<Point2D.Double> posiblePositions_;

	public PredictFireablePositions(double minLimit, double maxXLimit, double maxYLimit)
	{
		minLimit_ = minLimit;
		maxXLimit_ = maxXLimit;
		maxYLimit_ = maxYLimit;
		posiblePositions_ = new ArrayList<Point2D.Double>();
	}

	/**
	 * Must run before the results are read; it overwrites every shot field first because
	 * CheckFinal reads firePos_, bulletSpeed_ and angle_ and accumulates into the bounds.
	 */
	public void CalculatePosiblePositions(Point2D.Double posMovil, double vel, double heading, double bulletPower, Point2D.Double firePos)
	{
		posiblePositions_.clear();
		Point2D.Double workPos = new Point2D.Double();
		int turn = 0;
		double desiredTurning;
		double angleDesired;
		boolean reach;
		double headingDiff;
		double workVel;
		double workHeading;
		firePos_ = firePos;
		// Bullet speed per tick from power; e.g. power 3 gives 11, so after 10 ticks the bullet
		// has covered 110.
		bulletSpeed_ = Rules.getBulletSpeed(bulletPower);
		// atan2(dx, dy) gives a compass-style heading (0 north, clockwise), matching the sin/cos
		// use in the position updates.
		angle_ = Math.atan2(posMovil.getX() - firePos.getX(), posMovil.getY() - firePos.getY());
		angleRight_ = 0;
		angleLeft_ = 0;
		distance_ = 0;

		// Accelerate forward, turning perpendicular to the fire direction (-90 degrees)
		workPos.setLocation(posMovil);
		workVel = vel;
		workHeading = heading;
		reach = false;
		turn = 0;
		// CheckFinal runs with turn 0 before the first move, so the unmoved start is recorded and
		// tested too.
		while (!CheckFinal(workPos, turn))
		{
			turn++;
			if (!reach)
			{
				// max possible turning
				desiredTurning = Rules.getTurnRateRadians(workVel);
				// Heading perpendicular to the line toward the shooter; once it is reached, reach
				// freezes it, so later ticks move straight even as that line rotates.
				angleDesired = Utils.normalAbsoluteAngle(Math.atan2(firePos.getX() - workPos.getX(), firePos.getY() - workPos.getY())
						- Math.PI / 2);
				headingDiff = Utils.normalRelativeAngle(angleDesired - workHeading);
				if (Math.abs(headingDiff) <= desiredTurning)
				{
					workHeading = angleDesired;
					reach = true;
				} else if (headingDiff > 0)
				{
					workHeading += desiredTurning;
				} else
				{
					workHeading -= desiredTurning;
				}
			}
			// Forward speed rule: while moving backward faster than 1 the robot brakes by
			// DECELERATION, otherwise it gains ACCELERATION, capped at MAX_VELOCITY; e.g. from -3
			// the speeds go -1, 0, 1, 2.
			if (workVel < -1)
			{
				workVel += Rules.DECELERATION;
			} else
			{
				workVel += Rules.ACCELERATION;
			}
			if (workVel > Rules.MAX_VELOCITY)
			{
				workVel = Rules.MAX_VELOCITY;
			}
			// x uses sin and y uses cos because headings are measured from north.
			workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel, workPos.getY() + Math.cos(workHeading) * workVel);
		}

		// Accelerate forward, turning perpendicular to the fire direction (+90 degrees)
		workPos.setLocation(posMovil);
		workVel = vel;
		workHeading = heading;
		reach = false;
		turn = 0;
		while (!CheckFinal(workPos, turn))
		{
			turn++;
			if (!reach)
			{
				// max possible turning
				desiredTurning = Rules.getTurnRateRadians(workVel);
				// Same as the first path but aiming for the opposite perpendicular.
				angleDesired = Utils.normalAbsoluteAngle(Math.atan2(firePos.getX() - workPos.getX(), firePos.getY() - workPos.getY())
						+ Math.PI / 2);
				headingDiff = Utils.normalRelativeAngle(angleDesired - workHeading);
				if (Math.abs(headingDiff) <= desiredTurning)
				{
					workHeading = angleDesired;
					reach = true;
				} else if (headingDiff > 0)
				{
					workHeading += desiredTurning;
				} else
				{
					workHeading -= desiredTurning;
				}
			}
			if (workVel < -1)
			{
				workVel += Rules.DECELERATION;
			} else
			{
				workVel += Rules.ACCELERATION;
			}
			if (workVel > Rules.MAX_VELOCITY)
			{
				workVel = Rules.MAX_VELOCITY;
			}
			workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel, workPos.getY() + Math.cos(workHeading) * workVel);
		}

		// Accelerate backward, turning perpendicular to the fire direction (-90 degrees)
		workPos.setLocation(posMovil);
		workVel = vel;
		workHeading = heading;
		reach = false;
		turn = 0;
		while (!CheckFinal(workPos, turn))
		{
			turn++;
			if (!reach)
			{
				// max possible turning
				desiredTurning = Rules.getTurnRateRadians(workVel);
				angleDesired = Utils.normalAbsoluteAngle(Math.atan2(firePos.getX() - workPos.getX(), firePos.getY() - workPos.getY())
						- Math.PI / 2);
				headingDiff = Utils.normalRelativeAngle(angleDesired - workHeading);
				if (Math.abs(headingDiff) <= desiredTurning)
				{
					workHeading = angleDesired;
					reach = true;
				} else if (headingDiff > 0)
				{
					workHeading += desiredTurning;
				} else
				{
					workHeading -= desiredTurning;
				}
			}
			// Mirror of the forward rule: brakes while faster than 1 forward, then accelerates in
			// reverse down to -MAX_VELOCITY.
			if (workVel > 1)
			{
				workVel -= Rules.DECELERATION;
			} else
			{
				workVel -= Rules.ACCELERATION;
			}
			if (workVel < -Rules.MAX_VELOCITY)
			{
				workVel = -Rules.MAX_VELOCITY;
			}
			workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel, workPos.getY() + Math.cos(workHeading) * workVel);
		}

		// Accelerate backward, turning perpendicular to the fire direction (+90 degrees)
		workPos.setLocation(posMovil);
		workVel = vel;
		workHeading = heading;
		reach = false;
		turn = 0;
		while (!CheckFinal(workPos, turn))
		{
			turn++;
			if (!reach)
			{
				// max possible turning
				desiredTurning = Rules.getTurnRateRadians(workVel);
				angleDesired = Utils.normalAbsoluteAngle(Math.atan2(firePos.getX() - workPos.getX(), firePos.getY() - workPos.getY())
						+ Math.PI / 2);
				headingDiff = Utils.normalRelativeAngle(angleDesired - workHeading);
				if (Math.abs(headingDiff) <= desiredTurning)
				{
					workHeading = angleDesired;
					reach = true;
				} else if (headingDiff > 0)
				{
					workHeading += desiredTurning;
				} else
				{
					workHeading -= desiredTurning;
				}
			}
			if (workVel > 1)
			{
				workVel -= Rules.DECELERATION;
			} else
			{
				workVel -= Rules.ACCELERATION;
			}
			if (workVel < -Rules.MAX_VELOCITY)
			{
				workVel = -Rules.MAX_VELOCITY;
			}
			workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel, workPos.getY() + Math.cos(workHeading) * workVel);
		}

		// The left bound is never positive, so adding it to angle_ gives the left edge; right
		// minus left is the arc width.
		angleBegin_ = Utils.normalAbsoluteAngle(angle_ + angleLeft_);
		angleArc_ = Utils.normalAbsoluteAngle(angleRight_ - angleLeft_);
	}

	/**
	 * Returns true to stop a path. Out-of-field points are rejected before being recorded, so they
	 * never reach posiblePositions_ or the bounds.
	 */
	public boolean CheckFinal(Point2D.Double posMovil, int turn)
	{
		if (posMovil.getX() < minLimit_ || posMovil.getY() < minLimit_ || posMovil.getX() > maxXLimit_ || posMovil.getY() > maxYLimit_)
		{
			return true;
		}
		double distance = posMovil.distance(firePos_);
		double bulletDist = bulletSpeed_ * turn;
		posiblePositions_.add(new Point2D.Double(posMovil.getX(), posMovil.getY()));
		double wang = Math.atan2(posMovil.getX() - firePos_.getX(), posMovil.getY() - firePos_.getY());
		// Bearing relative to the initial line of fire, so the bounds stay comparable across the
		// wrap at 0/2pi.
		wang -= angle_;
		wang = Utils.normalRelativeAngle(wang);
		if (wang < angleLeft_)
		{
			angleLeft_ = wang;
		}
		if (wang > angleRight_)
		{
			angleRight_ = wang;
		}
		if (distance > distance_)
		{
			distance_ = distance;
		}

		// Stops once the bullet's travel plus the margin reaches the robot's distance; e.g. speed
		// 11, turn 10 and margin 18 give 128, so a robot 150 away keeps going and one 120 away
		// stops.
		if (distance < bulletDist + minLimit_)
		{
			return true;
		}
		return false;
	}
}
