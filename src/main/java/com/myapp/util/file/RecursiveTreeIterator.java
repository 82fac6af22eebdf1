package com.myapp.util.file;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks a tree depth first and returns the values of all nodes below the starting node. A node's
 * children are asked for only when the walk reaches it.
 */
public class RecursiveTreeIterator<T> implements Iterator<T> {

	/**
	 * A node of the tree: its value and its child nodes (none for a leaf).
	 */
	public interface Node<T> {

		T getValue();

		List<? extends Node<T>> getChildren();
	}

	private final Deque<Iterator<? extends Node<T>>> pending = new ArrayDeque<>();

	public RecursiveTreeIterator(Node<T> rootOrDir) {
		pending.push(rootOrDir.getChildren().iterator());
	}

	@Override
	public boolean hasNext() {
		while (!pending.isEmpty() && !pending.peek().hasNext()) {
			pending.pop();
		}
		return !pending.isEmpty();
	}

	@Override
	public T next() {
		if (!hasNext()) throw new NoSuchElementException();
		Node<T> node = pending.peek().next();
		pending.push(node.getChildren().iterator());
		return node.getValue();
	}
}
