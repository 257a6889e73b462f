/*
 * Abstract base for RequestHandle implementations that adds no members.
 */
package unnamed;

public abstract class BaseRequestHolder implements RequestHandle {}
