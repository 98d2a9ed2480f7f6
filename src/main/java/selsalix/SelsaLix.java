/*
 * Controls a Robocode tank in a one-on-one battle. Each loop turn it picks a patrol: either
 * dodging the oldest tracked enemy wave toward an angle chosen by the enemy-shot history, or
 * orbiting the last scanned enemy. It reverses when the predicted stop would hit a wall, drops
 * waves that have passed, aims and fires power-2 bullets, and keeps the radar locked.
 * onScannedRobot detects enemy shots from energy drops and creates enemy waves, while bullet
 * events match waves to real hits. Outcomes go into the two static histories, which keep their
 * data across rounds while the class stays loaded.
 */
package selsalix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class SelsaLix extends AdvancedRobot 
{
  public static final int MOV_CONST = 1;
  public static final int MOV_RIGHT = 2;
  public static final int MOV_LEFT = 4;
  public static final int MOV_ACELERATE_HEAD = 8;
  public static final int MOV_ACELERATE_BACK = 16;

  public static final int TURN_DISPERSATE = 10;

  double fieldWidth_;
  double fieldHeight_;
  double minLimit_;
  double maxYLimit_;
  double maxXLimit_;
  Point2D.Double myPosition_;
  Point2D.Double myPrevPosition_;
  double myHeading_;
  double myPrevHeading_;
  double myPrevVelocity_;
  double myRadarHeading_;
  Point2D.Double enemyPosition_;
  Point2D.Double enemyPrevPosition_;
  double enemyEnergy_;
  double enemyHeading_;
  double enemyVelocity_;
  double enemyGlobalHeading_;
  CirclePatrol circlePatrol_;

  Point2D.Double estimatePoint_;
  boolean found_;

  PredictFireablePositions enemyPredictions_; 
  PredictFireablePositions myPredictions_; 
  List<BulletFollower> myBulletsFired_;
  List<BulletFollower> enemyBulletsFired_;
  static PredictorHistory myFiredPredictorHistory_ = new PredictorHistory();
  static PredictorHistory enemyFiredPredictorHistory_ = new PredictorHistory();
  boolean avoidClockwiseOnrunAway_;
  boolean avoidCounterClockwiseOnrunAway_;
  double angleTarget_;

  public void run()
  { 
    fieldWidth_ = getBattleFieldWidth();
    fieldHeight_ = getBattleFieldHeight();
    // Half the robot's smaller side, e.g. 18 for a 36×36 body; used as a wall margin and as the
    // matching tolerance for waves.
    minLimit_ = getHeight()<getWidth()? getHeight():getWidth();
    minLimit_ = minLimit_/2;
    maxXLimit_ = fieldWidth_ - minLimit_;
    maxYLimit_ = fieldHeight_ - minLimit_;
    found_ = false;
    avoidClockwiseOnrunAway_=false;
    avoidCounterClockwiseOnrunAway_=false;
    this.myFiredPredictorHistory_.SetLimit(minLimit_);
    // Enemy waves get twice the margin of our own.
    this.enemyFiredPredictorHistory_.SetLimit(minLimit_*2);
   
    setAdjustRadarForGunTurn(true);
    setAdjustGunForRobotTurn(true);
    myPosition_ = new Point2D.Double(0,0);
    enemyPosition_ = new Point2D.Double(0,0);
    estimatePoint_ = new Point2D.Double(0,0);
    enemyPredictions_ = new PredictFireablePositions(minLimit_, maxXLimit_, maxYLimit_);
    myPredictions_ = new PredictFireablePositions(minLimit_, maxXLimit_, maxYLimit_);
    myPrevPosition_ = new Point2D.Double(0,0);
    enemyPrevPosition_ = new Point2D.Double(0,0);
    enemyEnergy_ = 0;
    myBulletsFired_ = new ArrayList<BulletFollower>();
    enemyBulletsFired_ = new ArrayList<BulletFollower>();

    
    // Patrol radius is 40% of the smaller field side, centered a quarter of the height from the
    // bottom; e.g. 800×600 gives radius 240 around (400, 150).
    double rad = fieldWidth_;
    if (rad > fieldHeight_) rad = fieldHeight_;
    rad *= 0.4; 
    circlePatrol_ = new CirclePatrol(new Point2D.Double(fieldWidth_/2, fieldHeight_/2 - fieldHeight_/4), rad, true, minLimit_, maxXLimit_, maxYLimit_);

    while (true)
    {
      myPosition_.setLocation(getX(), getY());
      myHeading_ = getHeadingRadians(); 
      myRadarHeading_ = getRadarHeadingRadians();

      // Dodging only starts once the enemy history holds at least one recorded shot. Only the
      // oldest wave is handled, and a negative alreadyWaveEvadePosition_ marks that no angle has
      // been chosen yet, so each wave is planned once.
      if (!enemyBulletsFired_.isEmpty() && enemyFiredPredictorHistory_.lastFiredPosition_.size() > 0)
      {
        BulletFollower follower = enemyBulletsFired_.get(0);
        if (follower.alreadyWaveEvadePosition_ < 0)
        {
          circlePatrol_.ChangeCenter(follower.firePos_);
          double workAngle = Utils.normalAbsoluteAngle(Math.atan2(myPosition_.getX() - follower.firePos_.getX(),
                                                                  myPosition_.getY() - follower.firePos_.getY()));
          workAngle = enemyFiredPredictorHistory_.ChooseSavePlace(workAngle, avoidClockwiseOnrunAway_, avoidCounterClockwiseOnrunAway_, 
                                               follower.angleBegin_, follower.angleArc_, myPosition_.distance(follower.firePos_),
                                               follower.velTarget_, follower.headingTarget_, follower.distanceTarget_);
          circlePatrol_.SetAngularDestiny(workAngle);
          follower.alreadyWaveEvadePosition_ = workAngle;
        }
      }
      else if (found_)
      {
        circlePatrol_.AnulateAngularDestiny();
        circlePatrol_.ChangeCenter(enemyPosition_);
      }

      // The order matters: IsGoingToHitAWall reads the orderAhead_ just computed. The avoid flags
      // last one turn and record which direction was blocked, for the next ChooseSavePlace.
      circlePatrol_.SetTankStatus(myPosition_, myHeading_, getVelocity());
      circlePatrol_.CalculateMovement();
      avoidClockwiseOnrunAway_=false;
      avoidCounterClockwiseOnrunAway_=false;
      if (circlePatrol_.IsGoingToHitAWall())
      {
        if (circlePatrol_.clockwise_) this.avoidClockwiseOnrunAway_ = true;
        else  this.avoidCounterClockwiseOnrunAway_ = true;
        // With a target angle set, the next CalculateMovement picks the direction again from the
        // angle gap.
        circlePatrol_.SetClockwise(!circlePatrol_.clockwise_);
      }

      setAhead(circlePatrol_.orderAhead_);
      setTurnRightRadians(circlePatrol_.orderHeading_);

      // Each of our waves that has passed the enemy records where the enemy stood in the fired
      // window, with the enemy's state at firing, then is removed.
      Iterator<BulletFollower> iterator = myBulletsFired_.iterator();
      long turn = getTime();
      while(iterator.hasNext()) 
      {
        BulletFollower follower = iterator.next();
        if (!follower.IsValid(enemyPosition_, turn))
        {
          double val = follower.GetPosition(enemyPosition_); 
          myFiredPredictorHistory_.AddResult(val, follower.velTarget_, follower.headingTarget_, follower.distanceTarget_);
          iterator.remove();
        }
      }
      // Enemy waves use a negative limit, so they are kept until they have passed us by the
      // margin; nothing is recorded for them here.
      iterator = enemyBulletsFired_.iterator();
      while(iterator.hasNext()) 
      {
        BulletFollower follower = iterator.next();
        if (!follower.IsValid(myPosition_, turn))
        {
          double val = follower.GetPosition(myPosition_); 
          System.out.printf("cross the wave %f\n",val);
          iterator.remove();
        }
      }

      if (found_ && enemyPredictions_.distance_ > 0)
      {
        double angGun = getGunHeadingRadians();
        // Fires only when the gun is cool and its heading lies inside the predicted window; the
        // wave uses the same power 2 (speed 14) as setFire.
        if ( getGunHeat() == 0 && Utils.normalAbsoluteAngle(angGun - enemyPredictions_.angleBegin_) <= enemyPredictions_.angleArc_ )
        {
          myBulletsFired_.add(new BulletFollower(myPosition_,enemyPredictions_.angleBegin_, enemyPredictions_.angleArc_, enemyPredictions_.distance_, 2.0, minLimit_, turn, enemyVelocity_, enemyHeading_, enemyPosition_.distance(myPosition_)));
          setFire(2);
        }
        double angleToPoint = myFiredPredictorHistory_.ChooseAngleToFire(enemyPredictions_.angleBegin_, enemyPredictions_.angleArc_, enemyPredictions_.distance_, 
                                              enemyVelocity_, enemyHeading_, enemyPosition_.distance(myPosition_));
        // Turns until the gun is cool, e.g. heat 1.0 / rate 0.1 gives 10; the gun turn estimate is
        // similar, e.g. 0.7 rad at 20°/turn rounds up to 3.
        int turnsToFire = (int) Math.round( Math.ceil(getGunHeat() / getGunCoolingRate()) );
        // Turns the gun needs to reach the preferred angle, at its maximum turn rate.
        int turnToPoint = (int) Math.round( Math.ceil( Math.abs(Utils.normalRelativeAngle(angleToPoint - angGun)) / Rules.GUN_TURN_RATE_RADIANS) );

        // The gun turns toward the preferred angle only if it can get there before it cools, or if
        // it is outside the window. Otherwise it holds still so it stays in the window and fires
        // as soon as it cools.
        if (turnToPoint<=turnsToFire || Utils.normalAbsoluteAngle(angGun - enemyPredictions_.angleBegin_) > enemyPredictions_.angleArc_ )
        {
          setTurnGunRightRadians( Utils.normalRelativeAngle(angleToPoint - angGun) );
        }
      }
      
      if (!found_)
      {
        // Without a scan, the radar sweeps 45° per turn to find the enemy.
        setTurnRadarRightRadians(Math.PI/4);
      }
      else 
      {
        // Overshoot the enemy bearing a little to keep the radar locked
        double turnRadar = Utils.normalRelativeAngle(enemyGlobalHeading_ - myRadarHeading_);
        turnRadar += turnRadar>0? (Math.PI/8) : -(Math.PI/8);
        setTurnRadarRightRadians(turnRadar);
        // Cleared so that a missed scan next turn falls back to sweeping.
        found_ = false;
      }
      
      execute();
    }
  }

  public void onScannedRobot(ScannedRobotEvent e)
  {
    found_ = true;

    myPosition_.setLocation(getX(), getY());
    // Absolute bearing is our heading plus the relative bearing; the position uses sin for x and
    // cos for y, as Robocode angles run clockwise from north.
    enemyGlobalHeading_ = getHeadingRadians() + e.getBearingRadians();
    enemyPosition_.setLocation(myPosition_.getX() + Math.sin(enemyGlobalHeading_) * e.getDistance(),
                                myPosition_.getY() + Math.cos(enemyGlobalHeading_) * e.getDistance());
    enemyHeading_ = e.getHeadingRadians();
    enemyVelocity_ = e.getVelocity();
    enemyPredictions_.CalculatePosiblePositions(enemyPosition_, e.getVelocity(), enemyHeading_, 2, myPosition_);
    double ener = e.getEnergy();
    // An energy drop within bullet power range means the enemy fired
    if (ener<enemyEnergy_)
    {
      ener = enemyEnergy_-ener;
      if (ener>=Rules.MIN_BULLET_POWER && ener<=Rules.MAX_BULLET_POWER)
      {
        myPredictions_.CalculatePosiblePositions(myPrevPosition_, myPrevVelocity_, myPrevHeading_, ener, enemyPrevPosition_);
        enemyBulletsFired_.add(new BulletFollower(enemyPrevPosition_, myPredictions_.angleBegin_, myPredictions_.angleArc_, 
                                myPredictions_.distance_, ener, -minLimit_, getTime()-1, myPrevVelocity_, myPrevHeading_,
                                enemyPrevPosition_.distance(myPrevPosition_)));
      }
    }
    // Saved after the shot check, so the next scan is compared against this one.
    enemyEnergy_ = e.getEnergy();
    myPrevPosition_.setLocation(myPosition_);
    myPrevVelocity_ = getVelocity();
    myPrevHeading_ = getHeadingRadians();
    enemyPrevPosition_.setLocation(enemyPosition_);
  }

  /**
   * Marks the current direction as blocked and picks a new dodge angle for the oldest wave
   * straight away, even if one was already chosen.
   */
  public void onHitWall(HitWallEvent e)
  {
    System.out.printf("Me comi la pared!!!\n");
    avoidClockwiseOnrunAway_=false;
    avoidCounterClockwiseOnrunAway_=false;
    if (circlePatrol_.clockwise_)  this.avoidClockwiseOnrunAway_ = true;
    else avoidCounterClockwiseOnrunAway_ = true;
    if (!enemyBulletsFired_.isEmpty() && enemyFiredPredictorHistory_.lastFiredPosition_.size() > 0)
    {
      BulletFollower follower = enemyBulletsFired_.get(0);
      circlePatrol_.ChangeCenter(follower.firePos_);
      double workAngle = Utils.normalAbsoluteAngle(Math.atan2(myPosition_.getX() - follower.firePos_.getX(),
                                                              myPosition_.getY() - follower.firePos_.getY()));
      workAngle = enemyFiredPredictorHistory_.ChooseSavePlace(workAngle, avoidClockwiseOnrunAway_, avoidCounterClockwiseOnrunAway_, 
                                           follower.angleBegin_, follower.angleArc_, myPosition_.distance(follower.firePos_),
                                           follower.velTarget_, follower.headingTarget_, follower.distanceTarget_);
      circlePatrol_.SetAngularDestiny(workAngle);
      follower.alreadyWaveEvadePosition_ = workAngle;
    }
  }

  /**
   * Matches the destroyed enemy bullet to waves. Its distance from the fire point must be within
   * 2·minLimit_ of the expected travel (36 px when the margin is 18). The sideways gap, the
   * bearing difference times the travel, must also be within that. Every matching wave is recorded
   * and removed.
   */
  public void onBulletHitBullet(BulletHitBulletEvent event)
  {
    System.out.printf("BulletCrass!!!\n");
    Iterator<BulletFollower> iterator = this.enemyBulletsFired_.iterator();
    while(iterator.hasNext()) 
    {
      BulletFollower follower = iterator.next();
      double bx = event.getHitBullet().getX();
      double by = event.getHitBullet().getY();
      double dist = follower.firePos_.distance(bx,by);
      double distBullet = follower.bulletSpeed_ * (getTime()-follower.turnInitial_);
      double rad = Utils.normalAbsoluteAngle(Math.atan2(bx - follower.firePos_.getX(),
                                                        by - follower.firePos_.getY()));
      double radBullet = event.getHitBullet().getHeadingRadians();
      // Lateral offset approximated as angle difference times traveled distance.
      double latDist = Math.abs(Utils.normalRelativeAngle(rad - radBullet))*distBullet;
      if (Math.abs(dist - distBullet) <= 2*minLimit_ && latDist <= 2*minLimit_ )
      {
        double val = follower.GetPosition(new Point2D.Double(bx, by)); 
        System.out.printf("Enemy fired at %f\n",val);
        enemyFiredPredictorHistory_.AddResult(val, follower.velTarget_, follower.headingTarget_, follower.distanceTarget_);
        iterator.remove();
      }
    }
  }
 
  public void onHitByBullet(HitByBulletEvent event)
  {
    System.out.printf("I'm hitted!!!!!!!!!!!!!!!!!!!!!!!!!\n");
    //enemigo dio un tiro
    myPosition_.setLocation(getX(), getY());
    // The enemy gains 3× the bullet's power on a hit (6 for power 2), so the baseline is raised
    // and the next energy comparison still detects shots.
    enemyEnergy_ += Rules.getBulletHitBonus(event.getPower());
    // Uses the same tests as for bullet collisions, but with our own position as the hit point.
    Iterator<BulletFollower> iterator = this.enemyBulletsFired_.iterator();
    while(iterator.hasNext()) 
    {
      BulletFollower follower = iterator.next();
      double dist = follower.firePos_.distance(myPosition_);
      double distBullet = follower.bulletSpeed_ * (getTime()-follower.turnInitial_);
      double rad = Utils.normalAbsoluteAngle(Math.atan2(myPosition_.getX() - follower.firePos_.getX(),
                                                        myPosition_.getY() - follower.firePos_.getY()));
      double radBullet = event.getHeadingRadians();
      double latDist = Math.abs(Utils.normalRelativeAngle(rad - radBullet))*distBullet;
      if (Math.abs(dist - distBullet) <= 2*minLimit_ && latDist <= 2*minLimit_ )
      {
        double val = follower.GetPosition(myPosition_); 
        System.out.printf("Enemy fired at %f\n",val);
        enemyFiredPredictorHistory_.AddResult(val, follower.velTarget_, follower.headingTarget_, follower.distanceTarget_);
        iterator.remove();
      }
    }
  }

  public void onPaint(Graphics2D g) 
  {
    // Draws the predicted firing window as a pie of radius distance_, with the angles converted to
    // degrees for Arc2D, and a 2×2 mark at each predicted enemy position.
    if (!found_ || !(enemyPredictions_.distance_ > 0)) return;
    g.setColor(Color.GREEN);
    g.draw(new Arc2D.Double(myPosition_.getX()-enemyPredictions_.distance_, 
                            myPosition_.getY()-enemyPredictions_.distance_, 
                            enemyPredictions_.distance_*2,enemyPredictions_.distance_*2,  
                            Math.toDegrees(enemyPredictions_.angleBegin_)-90,
                            Math.toDegrees(enemyPredictions_.angleArc_), Arc2D.PIE));
    for (int i=0; i<enemyPredictions_.posiblePositions_.size(); i++)
    {
      g.drawRect((int)(enemyPredictions_.posiblePositions_.get(i).getX()-1),
                 (int)(enemyPredictions_.posiblePositions_.get(i).getY()-1), 2, 2);
    }
  }
}
