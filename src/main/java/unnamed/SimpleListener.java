/*
 * Gives empty bodies to onFinished, onRemoved, onStarted and onStateChanged, so subclasses
 * override only what they need.
 */
package unnamed;

public abstract class SimpleListener implements StateListener {
    @Override
    public void onFinished() {
    }

    @Override
    public void onRemoved(StateOwner owner) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStateChanged(StateOwner owner) {
    }
}
