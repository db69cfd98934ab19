/*
 * Holds a layout resource id as a compile-time integer constant.
 */
package admob.nativead;

public final class AdmobResources {

  public static final int layoutId = 2131361820;

}
