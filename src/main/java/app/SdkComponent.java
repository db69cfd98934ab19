/*
 * Contract for a tagged component that can be torn down through destory.
 */
package app;

public interface SdkComponent {
    void destory();

    String getTag();
}
