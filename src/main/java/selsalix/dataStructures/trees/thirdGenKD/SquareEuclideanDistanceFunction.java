package selsalix.dataStructures.trees.thirdGenKD;

/**
 * Squared Euclidean distance: the order of the distances is kept and no square root is taken.
 */
public class SquareEuclideanDistanceFunction
{
	public double distance(double[] p1, double[] p2)
	{
		double dist = 0;
		// p1's length sets the dimensions, so p2 must be at least as long. For example, (0, 0) to
		// (3, 4) gives 25.
		for (int i = 0; i < p1.length; i++)
		{
			double diff = p1[i] - p2[i];
			dist += diff * diff;
		}
		return dist;
	}
}
