package selsalix.dataStructures.trees.thirdGenKD;

import java.util.List;

/**
 * Gives the values found by a nearest neighbour search, nearest first.
 */
public class NearestNeighborIterator<T>
{
	List<T> values_;
	int next_;

	NearestNeighborIterator(List<T> values)
	{
		values_ = values;
		next_ = 0;
	}

	public boolean hasNext()
	{
		return next_ < values_.size();
	}

	public T next()
	{
		// Past the end this throws from List.get; call hasNext first.
		return values_.get(next_++);
	}
}
