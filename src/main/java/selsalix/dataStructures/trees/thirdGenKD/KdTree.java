/*
 * Stores points with values in a k-d tree and answers k-nearest queries. addPoint walks down from
 * the root, comparing one coordinate per level, and hangs the new node on the first empty side.
 * search descends the same way, filling one sorted best list shared by all its recursive calls,
 * and visits the other side only when the plane could hide a closer point.
 */
package selsalix.dataStructures.trees.thirdGenKD;

import java.util.ArrayList;
import java.util.List;

/**
 * k-d tree: each node holds one point and splits the space on one coordinate, taken in turn by
 * depth; smaller coordinates go left.
 */
public class KdTree<T>
{
	int dimensions_;
	int size_;
	Node<T> root_;

	static class Node<T>
	{
		double[] point_;
		T value_;
		int split_;
		Node<T> left_;
		Node<T> right_;
	}

	public KdTree(int dimensions)
	{
		dimensions_ = dimensions;
		size_ = 0;
		root_ = null;
	}

	public int size()
	{
		return size_;
	}

	public void addPoint(double[] point, T value)
	{
		Node<T> node = new Node<T>();
		// Cloned so later changes to the caller's array cannot move a stored point.
		node.point_ = point.clone();
		node.value_ = value;
		size_++;
		if (root_ == null)
		{
			root_ = node;
			return;
		}
		Node<T> parent = root_;
		while (true)
		{
			// Equal coordinates go right, so a duplicate point becomes another node on the right;
			// search sends ties to the right too.
			if (point[parent.split_] < parent.point_[parent.split_])
			{
				if (parent.left_ == null)
				{
					parent.left_ = node;
					break;
				}
				parent = parent.left_;
			} else
			{
				if (parent.right_ == null)
				{
					parent.right_ = node;
					break;
				}
				parent = parent.right_;
			}
		}
		// The root keeps split 0, and each child splits on the next coordinate, wrapping: with 3
		// dimensions, a child of a split-2 node splits on 0.
		node.split_ = (parent.split_ + 1) % dimensions_;
	}

	public NearestNeighborIterator<T> getNearestNeighborIterator(double[] searchPoint, int maxPointsReturned, SquareEuclideanDistanceFunction distanceFunction)
	{
		List<T> values = new ArrayList<T>();
		List<Double> distances = new ArrayList<Double>();
		// With a max of zero or less the lists stay empty and the iterator gives nothing.
		if (maxPointsReturned > 0)
		{
			search(root_, searchPoint, maxPointsReturned, distanceFunction, values, distances);
		}
		return new NearestNeighborIterator<T>(values);
	}

	/**
	 * Keeps values and distances sorted, nearest first, with at most max entries; a branch is
	 * skipped when the splitting plane is farther than the worst kept point.
	 */
	void search(Node<T> node, double[] searchPoint, int max, SquareEuclideanDistanceFunction distanceFunction, List<T> values, List<Double> distances)
	{
		if (node == null)
		{
			return;
		}
		double dist = distanceFunction.distance(searchPoint, node.point_);
		if (distances.size() < max || dist < distances.get(distances.size() - 1))
		{
			int i = distances.size();
			// Scans back from the end, so a new distance lands after any equal ones and the list
			// stays ordered.
			while (i > 0 && distances.get(i - 1) > dist)
			{
				i--;
			}
			distances.add(i, dist);
			values.add(i, node.value_);
			if (distances.size() > max)
			{
				distances.remove(max);
				values.remove(max);
			}
		}
		double planeDiff = searchPoint[node.split_] - node.point_[node.split_];
		Node<T> nearer = planeDiff < 0 ? node.left_ : node.right_;
		Node<T> farther = planeDiff < 0 ? node.right_ : node.left_;
		search(nearer, searchPoint, max, distanceFunction, values, distances);
		// planeDiff is squared because the kept distances are squared: a plane 0.2 away gives
		// 0.04, so with a worst kept distance of 0.05 the far side is still searched.
		if (distances.size() < max || planeDiff * planeDiff < distances.get(distances.size() - 1))
		{
			search(farther, searchPoint, max, distanceFunction, values, distances);
		}
	}
}
