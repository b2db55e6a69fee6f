/*
 * An unchecked exception base class that keeps a reference to its Fragment next to the message;
 * subclasses pass both to the constructor.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

// 与 Fragment 关联的异常基类
public abstract class FragmentException extends RuntimeException 
{
    
    public final Fragment fragment;
    
    public FragmentException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
    
}
