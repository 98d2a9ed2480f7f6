package selsalix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import robocode.util.Utils;

public class PredictorHistoryTest
{
  // With limit 18 an arc of 0.4 at distance 300 makes 4 cells: 0, 1/4, 1/2, 3/4 and 1 of the arc.
  PredictorHistory History(double... hits)
  {
    PredictorHistory history = new PredictorHistory();
    history.SetLimit(18);
    // Each hit is a fraction of the arc, recorded with the same other arguments as the queries
    // below.
    for (double hit : hits) history.AddResult(hit, 8, 1, 300);
    return history;
  }

  @Test
  public void firesAtTheCellOfPastHits()
  {
    PredictorHistory history = History(0.5, 0.55, 0.45);
    // The middle cell of the three close hits, 0.2 into the arc from 6.083.
    assertEquals(Utils.normalAbsoluteAngle(6.083 + 0.2), history.ChooseAngleToFire(6.083, 0.4, 300, 8, 1, 300), 1e-9);
  }

  @Test
  public void savePlaceIsTheLeastHitAllowedCellAcrossNorth()
  {
    // Hits per cell: 0, 2, 2, 3, 1. Our angle 0.0 is the middle of the arc from 6.083, cell 2.
    PredictorHistory history = History(0.25, 0.25, 0.5, 0.5, 0.75, 0.75, 0.75, 1.0);
    // Cell 0 has no hits, so the save place is the start of the arc.
    assertEquals(6.083, history.ChooseSavePlace(0.0, false, false, 6.083, 0.4, 300, 8, 1, 300), 1e-9);
    assertEquals(6.083, history.ChooseSavePlace(0.0, true, false, 6.083, 0.4, 300, 8, 1, 300), 1e-9);
    // Not counter-clockwise: only cells 2 to 4.
    assertEquals(Utils.normalAbsoluteAngle(6.083 + 0.4), history.ChooseSavePlace(0.0, false, true, 6.083, 0.4, 300, 8, 1, 300), 1e-9);
    // Both ways barred: only our own cell is left.
    assertEquals(Utils.normalAbsoluteAngle(6.083 + 0.2), history.ChooseSavePlace(0.0, true, true, 6.083, 0.4, 300, 8, 1, 300), 1e-9);
  }
}
