/*
 * Two orders for taking queued items: first-in-first-out or last-in-first-out.
 */
package unnamed;

public enum QueueOrder {

	FIFO,

	LIFO

}
