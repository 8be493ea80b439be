package app.coroutine;

public abstract class DispatchedTask extends TaskBase {
}
