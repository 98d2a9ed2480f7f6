/*
 * Checks KdTree against brute force. 200 random 3-d points from a fixed seed are each stored with
 * their index as value. The first seven results for one search point must match the indices sorted
 * by squared distance, with nothing after them.
 */
package selsalix.dataStructures.trees.thirdGenKD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import org.junit.Test;

public class KdTreeTest
{
  @Test
  public void givesTheNearestValuesFirstAndNeverMoreThanAsked()
  {
    Random random = new Random(1);
    SquareEuclideanDistanceFunction distance = new SquareEuclideanDistanceFunction();
    KdTree<Integer> tree = new KdTree<Integer>(3);
    // An empty tree has no root, so the search ends at once.
    assertFalse(tree.getNearestNeighborIterator(new double[3], 5, distance).hasNext());
    final double[][] points = new double[200][];
    for (int i = 0; i < points.length; i++)
    {
      points[i] = new double[] { random.nextDouble(), random.nextDouble(), random.nextDouble() };
      tree.addPoint(points[i], i);
    }
    assertEquals(200, tree.size());
    // Asking for 0 points skips the search.
    assertFalse(tree.getNearestNeighborIterator(new double[3], 0, distance).hasNext());

    final double[] search = { 0.3, 0.6, 0.5 };
    Integer[] byDistance = new Integer[points.length];
    for (int i = 0; i < points.length; i++) byDistance[i] = i;
    Arrays.sort(byDistance, new Comparator<Integer>()
    {
      public int compare(Integer a, Integer b)
      {
        return Double.compare(distance.distance(search, points[a]), distance.distance(search, points[b]));
      }
    });
    NearestNeighborIterator<Integer> iterator = tree.getNearestNeighborIterator(search, 7, distance);
    // The values are indices, so each must equal the index at the same rank in the sorted list.
    for (int i = 0; i < 7; i++) assertEquals(byDistance[i], iterator.next());
    assertFalse(iterator.hasNext());
  }
}
