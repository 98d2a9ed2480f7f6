/*
 * Builds a Robocode home of its own and runs one five-round battle on an 800 by 600 field, once,
 * before all the tests. A listener fills the static counters and the robot's printed text turn by
 * turn. Each test only reads those fields, so all of them depend on runBattle having finished.
 */
package selsalix;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * One battle in the game, SelsaLix from the jar that Maven built against sample.TrackFire; each
 * test checks one job from the results and from what the robot printed.
 */
public class BattleIT
{
  static BattleResults results_;
  static StringBuilder output_ = new StringBuilder();
  static int turnsBothAlive_;
  static int turnsRadarOnEnemy_;
  static int turnsMoved_;

  @BeforeClass
  public static void runBattle() throws Exception
  {
    // A Robocode home of its own, beside the jar: the game's sample robots and the robot jar.
    Path jar = Paths.get(System.getProperty("robot.jar"));
    // Created inside the jar's directory, so each run gets a fresh robots folder.
    Path home = Files.createTempDirectory(jar.getParent(), "robocode");
    Path samples = home.resolve("robots").resolve("sample");
    Files.createDirectories(samples);
    try (Stream<Path> files = Files.list(Paths.get("/usr/share/games/robocode/robots/sample")))
    {
      for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, samples.resolve(file.getFileName()));
    }
    Files.copy(jar, home.resolve("robots").resolve("selsalix.jar"));

    RobocodeEngine engine = new RobocodeEngine(home.toFile());
    CountDownLatch completed = new CountDownLatch(1);
    engine.addBattleListener(new BattleAdaptor()
    {
      double lastX_;
      double lastY_;

      public void onTurnEnded(TurnEndedEvent event)
      {
        // Index 0 is read as SelsaLix and index 1 as the enemy, the order in which the robots are
        // listed for the battle.
        IRobotSnapshot me = event.getTurnSnapshot().getRobots()[0];
        IRobotSnapshot enemy = event.getTurnSnapshot().getRobots()[1];
        // Appended before the death check, so the text printed in every turn is kept.
        output_.append(me.getOutputStreamSnapshot());
        // Turns with a dead robot count toward no ratio and leave the last position unchanged.
        if (me.getState() == RobotState.DEAD || enemy.getState() == RobotState.DEAD) return;
        turnsBothAlive_++;
        // atan2 with dx before dy gives the game's compass bearing, 0 at north and turning
        // clockwise: an enemy due east gives pi/2.
        double bearing = Math.atan2(enemy.getX() - me.getX(), enemy.getY() - me.getY());
        // Counts the turn when the radar points within 45 degrees, either side, of the enemy.
        if (Math.abs(Utils.normalRelativeAngle(bearing - me.getRadarHeading())) <= Math.PI / 4) turnsRadarOnEnemy_++;
        // lastX_ and lastY_ start at 0, so the first live turn counts as moved.
        if (me.getX() != lastX_ || me.getY() != lastY_) turnsMoved_++;
        lastX_ = me.getX();
        lastY_ = me.getY();
      }

      public void onBattleCompleted(BattleCompletedEvent event)
      {
        for (BattleResults result : event.getSortedResults())
        {
          // Picks our row out of the sorted results by the robot's name and version.
          if (result.getTeamLeaderName().equals("selsalix.SelsaLix 1.0")) results_ = result;
        }
        completed.countDown();
      }
    });
    engine.runBattle(new BattleSpecification(5, new BattlefieldSpecification(800, 600),
                     engine.getLocalRepository("selsalix.SelsaLix 1.0,sample.TrackFire")), true);
    // The listener runs on the game's thread: wait for the results it hands over.
    assertTrue(completed.await(120, TimeUnit.SECONDS));
    engine.close();
  }

  @Test
  public void loadsAndWinsRounds()
  {
    // At least one of the five rounds was won.
    assertTrue(results_.getFirsts() > 0);
  }

  @Test
  public void radarFindsAndKeepsTheEnemy()
  {
    // The radar was near the enemy on more than 90 percent of the turns both robots were alive.
    assertTrue(turnsRadarOnEnemy_ > 0.9 * turnsBothAlive_);
  }

  @Test
  public void drivesAroundItsCircle()
  {
    // Position changed on more than half of those turns.
    assertTrue(turnsMoved_ > 0.5 * turnsBothAlive_);
  }

  @Test
  public void hitsWithItsBullets()
  {
    assertTrue(results_.getBulletDamage() > 0);
  }

  @Test
  public void picksEvasionCellsAfterTheEnemyFires()
  {
    assertTrue(output_.indexOf("Choose sector to be Save") >= 0);
  }

  @Test
  public void learnsTheEnemyAimFromHits()
  {
    assertTrue(output_.indexOf("Enemy fired at") >= 0);
  }
}
