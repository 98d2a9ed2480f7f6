/*
 * Keeps a history of shot outcomes in a 3-D k-d tree keyed on velocity, heading and distance, and
 * uses the nearest past cases to pick a bearing inside an arc. Each stored value is read as a
 * fraction of the arc and binned into cells about 2*minLimit_ wide along it, so SetLimit must be
 * called before either choice method. ChooseAngleToFire picks a cell with probability proportional
 * to its count, while ChooseSavePlace picks among the least-hit cells allowed on the robot's side.
 * Both return the cell's centre bearing, or fall back when the neighbours give no counts.
 */
package selsalix;

import selsalix.dataStructures.trees.thirdGenKD.KdTree;
import selsalix.dataStructures.trees.thirdGenKD.NearestNeighborIterator;
import selsalix.dataStructures.trees.thirdGenKD.SquareEuclideanDistanceFunction;

import robocode.util.Utils;

public class PredictorHistory
{
	double minLimit_;
	KdTree<Double> lastFiredPosition_ = new KdTree<Double>(3);
	SquareEuclideanDistanceFunction distFunc_ = new SquareEuclideanDistanceFunction();

	/**
	 * The stored margin sets the cell width, so shrinking it yields slightly more, narrower cells.
	 */
	public void SetLimit(double minLimit)
	{
		minLimit_ = minLimit * 0.9; // reduce 10%
	}

	/**
	 * The choose methods read val back as a fraction from 0 (arc start) to 1 (arc end).
	 */
	public void AddResult(double val, double vel, double heading, double distance)
	{
		double[] point = new double[3];
		point[0] = vel;
		point[1] = heading;
		point[2] = distance;
		lastFiredPosition_.addPoint(point, new Double(val));
	}

	public double ChooseAngleToFire(double angleBegin, double angleArc, double distance, double vel, double heading, double distanceOb)
	{
		// number of possible arcs to fire
		int unitsCeil = (int) Math.round(Math.ceil(angleArc * distance / (minLimit_ * 2)));
		// half unit
		double res = 1.0 / (unitsCeil * 2);
		// Cells 0..unitsCeil are centred on i/unitsCeil of the arc, each spanning ±res; e.g. arc
		// 0.5 rad at distance 400 with minLimit_ 16.2 gives ceil(6.17) = 7, res 1/14 and 8 cells.
		int[] stats = new int[unitsCeil + 1];
		int ind;
		double val;
		double indD;
		double[] point = new double[3];
		point[0] = vel;
		point[1] = heading;
		point[2] = distanceOb;
		// Fetches up to twice the cell count of nearest past cases.
		NearestNeighborIterator<Double> iterator = lastFiredPosition_.getNearestNeighborIterator(point, unitsCeil * 2, distFunc_);

		while (iterator.hasNext())
		{
			val = iterator.next().doubleValue();
			// Values below res or above 1-res, including any outside 0..1, fall into the end
			// cells; e.g. with res 1/14, 0.3 maps to floor(1.6+1) = cell 2, centred at 2/7 ≈ 0.29.
			if (val < res)
			{
				stats[0]++;
			} else if (val > 1 - res)
			{
				stats[unitsCeil]++;
			} else
			{
				indD = (val - res) / (res * 2);
				ind = (int) Math.round(Math.floor(indD + 1));
				stats[ind]++;
			}
		}

		int total = 0;
		for (int i = 0; i < unitsCeil + 1; i++)
		{
			total += stats[i];
		}

		if (total == 0)
		{
			// nothing found, fire at a random angle inside the arc
			return Utils.normalAbsoluteAngle(angleBegin + angleArc * Utils.getRandom().nextDouble());
		} else
		{
			// Roulette pick: ran lies in 1..total and the running sum is walked; e.g. counts
			// [1,0,3] with ran 2 stop at cell 2, so cells win in proportion to their counts.
			int ran = Utils.getRandom().nextInt(total) + 1;
			total = 0;
			for (int i = 0; i < unitsCeil + 1; i++)
			{
				total += stats[i];
				if (ran <= total)
				{
					return Utils.normalAbsoluteAngle(angleBegin + angleArc / (unitsCeil) * i);
				}
			}
		}
		// fallback: random angle inside the arc
		return Utils.normalAbsoluteAngle(angleBegin + angleArc * Utils.getRandom().nextDouble());
	}

	/**
	 * Returns a bearing to move to: myAngle itself, or the centre of a least-hit cell. The avoid
	 * flags exclude cells above (clockwise of) or below myCell, and with both set only myCell
	 * remains.
	 */
	public double ChooseSavePlace(double myAngle, boolean avoidClockwiseOnrunAway, boolean avoidCounterClockwiseOnrunAway, double angleBegin, double angleArc, double distance, double vel, double heading, double distanceOb)
	{
		// number of possible arcs to fire
		int unitsCeil = (int) Math.round(Math.ceil(angleArc * distance / (minLimit_ * 2)));
		// half unit
		double res = 1.0 / (unitsCeil * 2);
		int[] stats = new int[unitsCeil + 1];
		int ind;
		double val;
		double indD;
		double[] point = new double[3];
		point[0] = vel;
		point[1] = heading;
		point[2] = distanceOb;
		NearestNeighborIterator<Double> iterator = lastFiredPosition_.getNearestNeighborIterator(point, unitsCeil * 2, distFunc_);

		// Calculate statistics
		while (iterator.hasNext())
		{
			val = iterator.next().doubleValue();
			if (val < res)
			{
				stats[0]++;
			} else if (val > 1 - res)
			{
				stats[unitsCeil]++;
			} else
			{
				indD = (val - res) / (res * 2);
				ind = (int) Math.round(Math.floor(indD + 1));
				stats[ind]++;
			}
		}

		// set my cell value
		int myCell = 0;
		// Position of myAngle along the arc; a bearing outside the arc gives a value above 1 and
		// lands in the last cell.
		val = Utils.normalAbsoluteAngle(myAngle - angleBegin) / angleArc;

		if (val < res)
		{
			myCell = 0;
		} else if (val > 1 - res)
		{
			myCell = unitsCeil;
		} else
		{
			indD = (val - res) / (res * 2);
			myCell = (int) Math.round(Math.floor(indD + 1));
		}
		System.out.printf("RecivedFireOn c[%d] ", unitsCeil);

		int total = 0;
		// upper bound for the minimum count of the allowed cells
		int min = lastFiredPosition_.size();

		// Prints the histogram, marking allowed cells with *, while finding the lowest count and
		// the total among allowed cells.
		for (int i = 0; i < unitsCeil + 1; i++)
		{
			System.out.printf("-%d", stats[i]);
			if (avoidClockwiseOnrunAway && i > myCell)
			{
				continue;
			}
			if (avoidCounterClockwiseOnrunAway && i < myCell)
			{
				continue;
			}
			System.out.printf("*");
			if (stats[i] < min)
			{
				min = stats[i];
			}
			total += stats[i];
		}
		System.out.printf("-  Total %d\n", total);

		if (total == 0)
		{
			// nothing found, will be nothing to do
			// stay there
			return myAngle;
		} else
		{
			// myCell is always allowed, so at least one cell matches min and numChoose is at least
			// 1 before the random pick.
			int[] posibles = new int[unitsCeil + 1];
			int numChoose = 0;
			for (int i = 0; i < unitsCeil + 1; i++)
			{
				if (avoidClockwiseOnrunAway && i > myCell)
				{
					continue;
				}
				if (avoidCounterClockwiseOnrunAway && i < myCell)
				{
					continue;
				}
				if (stats[i] == min)
				{
					posibles[numChoose++] = i;
				}
			}
			int saveCell = posibles[Utils.getRandom().nextInt(numChoose)];
			System.out.printf("Choose sector to be Save %d actually i'm on %d\n", saveCell, myCell);
			return Utils.normalAbsoluteAngle(angleBegin + angleArc / (unitsCeil) * saveCell);
		}
	}
}
