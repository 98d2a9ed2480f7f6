package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;
import robocode.robotinterfaces.peer.IBasicRobotPeer;

public class SelsaLixTest
{
  /**
   * Stands in for the game's peer of the robot: answers the values a test sets, records the
   * orders it is given and runs the test's own step on each execute().
   */
  static class Peer implements InvocationHandler
  {
    /**
     * Unset names answer null, and a null returned for a primitive method throws, so every
     * primitive getter the robot reads must be set, with a matching wrapper type (10L for a long,
     * 800.0 for a double).
     */
    Map<String, Object> values_ = new HashMap<String, Object>();
    List<String> orders_ = new ArrayList<String>();
    Runnable onExecute_;

    SelsaLix CreateRobot()
    {
      SelsaLix robot = new SelsaLix();
      // The proxy implements the advanced peer, which extends the basic one the cast names.
      robot.setPeer((IBasicRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IAdvancedRobotPeer.class }, this));
      return robot;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
    {
      orders_.add(method.getName());
      // Each execute ends one robot turn; onExecute_ must be set before the robot runs, or the
      // call throws.
      if (method.getName().equals("execute")) onExecute_.run();
      return values_.get(method.getName());
    }
  }

  /**
   * Thrown from a turn to leave robot.run(), whose loop does not end by itself.
   */
  static class StopRun extends RuntimeException
  {
  }

  @Test
  public void gunHoldsWhenThePreferredAngleCannotBeReachedBeforeItCools()
  {
    final Peer peer = new Peer();
    final SelsaLix robot = peer.CreateRobot();
    for (String name : new String[] { "getBodyHeading", "getRadarHeading", "getVelocity" }) peer.values_.put(name, 0.0);
    peer.values_.put("getBattleFieldWidth", 800.0);
    peer.values_.put("getBattleFieldHeight", 600.0);
    peer.values_.put("getX", 400.0);
    peer.values_.put("getY", 100.0);
    peer.values_.put("getTime", 10L);
    // One turn until the gun is cool.
    peer.values_.put("getGunHeat", 0.1);
    peer.values_.put("getGunCoolingRate", 0.1);
    // Past hits all at the end of the arc, for a still enemy 400 away.
    SelsaLix.myFiredPredictorHistory_ = new PredictorHistory();
    SelsaLix.myFiredPredictorHistory_.AddResult(1.0, 0, 0, 400);
    peer.onExecute_ = new Runnable()
    {
      public void run()
      {
        // On the second turn the first turn's orders are done, so the run is stopped.
        if (peer.values_.containsKey("getGunHeading")) throw new StopRun();
        // A still enemy 400 away, straight ahead, with 100 energy.
        robot.onScannedRobot(new ScannedRobotEvent("sample.SittingDuck", 100, 0, 400, 0, 0, false));
        // The gun points just inside the start of the predicted arc, more than one turn from its end.
        assertTrue(robot.enemyPredictions_.angleArc_ > Rules.GUN_TURN_RATE_RADIANS + 0.01);
        peer.values_.put("getGunHeading", robot.enemyPredictions_.angleBegin_ + 0.01);
      }
    };
    try
    {
      robot.run();
    } catch (StopRun stop)
    {
    }
    // Neither a gun turn nor a shot is ordered on that turn.
    assertFalse(peer.orders_.contains("setTurnGun"));
    assertFalse(peer.orders_.contains("setFire"));
  }

  @Test
  public void bulletsFromNearNorthMatchTheirWaveAndTeachTheEnemyAim()
  {
    Peer peer = new Peer();
    SelsaLix robot = peer.CreateRobot();
    peer.values_.put("getX", 399.0);
    peer.values_.put("getY", 300.0);
    // A power-3 bullet fired from (400, 100) at turn 0 has gone 198 by turn 18.
    peer.values_.put("getTime", 18L);
    robot.minLimit_ = 18;
    robot.myPosition_ = new Point2D.Double(399, 300);
    robot.enemyBulletsFired_ = new ArrayList<BulletFollower>();
    SelsaLix.enemyFiredPredictorHistory_ = new PredictorHistory();

    // We stand at a bearing of 6.278 from the fire point; the bullet heads 0.001.
    robot.enemyBulletsFired_.add(new BulletFollower(new Point2D.Double(400, 100), 6.2, 0.2, 200, 3, -18, 0, 0, 0, 200));
    // The enemy's energy is asserted equal to the hit bonus alone, 3 × power = 9.
    robot.onHitByBullet(new HitByBulletEvent(0, new Bullet(0.001, 399, 300, 3, "enemy", "me", false, 1)));
    assertTrue(robot.enemyBulletsFired_.isEmpty());
    assertEquals(Rules.getBulletHitBonus(3), robot.enemyEnergy_, 1e-9);

    robot.enemyBulletsFired_.add(new BulletFollower(new Point2D.Double(400, 100), 6.2, 0.2, 200, 3, -18, 0, 0, 0, 200));
    Bullet mine = new Bullet(3.14, 399, 298, 2, "me", null, false, 2);
    robot.onBulletHitBullet(new BulletHitBulletEvent(mine, new Bullet(0.001, 399, 298, 3, "enemy", null, false, 3)));
    assertTrue(robot.enemyBulletsFired_.isEmpty());
    assertEquals(2, SelsaLix.enemyFiredPredictorHistory_.lastFiredPosition_.size());
  }

  @Test
  public void paintsThePredictedArcInGreenOnceAScanHasSetIt()
  {
    SelsaLix robot = new SelsaLix();
    robot.myPosition_ = new Point2D.Double(400, 100);
    // Set directly; no scan is needed for painting.
    robot.enemyPredictions_ = new PredictFireablePositions(18, 782, 582);
    robot.enemyPredictions_.CalculatePosiblePositions(new Point2D.Double(400, 500), 0, 0, 2, robot.myPosition_);
    BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);

    robot.found_ = false;
    robot.onPaint(image.createGraphics());
    // The alpha byte is masked off; black means nothing was drawn at our position.
    assertEquals(0, image.getRGB(400, 100) & 0xffffff);

    robot.found_ = true;
    robot.onPaint(image.createGraphics());
    int green = 0;
    for (int x = 0; x < 800; x++)
    {
      for (int y = 0; y < 600; y++)
      {
        if (image.getRGB(x, y) == Color.GREEN.getRGB()) green++;
      }
    }
    // At least the two edges of the arc, each as long as the predicted distance.
    assertTrue(green > 2 * robot.enemyPredictions_.distance_);
  }
}
