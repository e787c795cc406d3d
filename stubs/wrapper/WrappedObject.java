// Stand-in for Google Play services' IObjectWrapper under the name MapDelegate uses (alias of IObjectWrapper).
package wrapper;

public interface WrappedObject extends IObjectWrapper {
}
