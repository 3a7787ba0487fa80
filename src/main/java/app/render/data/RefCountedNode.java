/*
 * Combines a reference count that starts at 1 with doubly linked list links, so a node leaves its
 * list only when tryRemove releases its last reference.
 */
package app.render.data;

public class RefCountedNode {
	public int refCount;

	public RefCountedNode prevNode;
	public RefCountedNode nextNode;

	public RefCountedNode() {
		this.refCount = 1;
		this.prevNode = null;
		this.nextNode = null;
	}

	/**
	 * Never goes below 0; a call at 0 prints a warning and leaves the count there.
	 */
	public void release() {
		if (this.refCount == 0) {
			System.out.println("***************Object " + this + " refCount is already 0");
		}

		if (this.refCount > 0) {
			this.refCount--;
		}
	}

	/**
	 * Splices this node in right after otherNode; any list this node was already in keeps pointing
	 * at it.
	 */
	public final void insertAfter(RefCountedNode otherNode) {
		RefCountedNode oldNextNode = otherNode.nextNode;
		if (oldNextNode != null) {
			oldNextNode.prevNode = this;
		}

		this.nextNode = oldNextNode;
		this.prevNode = otherNode;
		otherNode.nextNode = this;
	}

	/**
	 * At count 2, the first call returns false with count 1, and the second unlinks the neighbours
	 * around the node and returns true while the node keeps its own links.
	 */
	public boolean tryRemove() {
		this.release();
		if (this.refCount != 0) {
			return false;
		}

		if (this.prevNode != null) {
			this.prevNode.nextNode = this.nextNode;
		}

		if (this.nextNode != null) {
			this.nextNode.prevNode = this.prevNode;
		}

		return true;
	}

	public final void retain() {
		this.refCount++;
	}

}
