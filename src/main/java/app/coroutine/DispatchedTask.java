/*
 * Abstract base type that extends the scheduler's Task and adds no members.
 */
package app.coroutine;

public abstract class DispatchedTask extends kotlinx.coroutines.scheduling.Task {
}
