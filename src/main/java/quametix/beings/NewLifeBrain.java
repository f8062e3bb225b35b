/*
 * Brain subclass with no members of its own, so it behaves exactly as Brain.
 */
package quametix.beings;

public class NewLifeBrain extends Brain {
}
