/*
 * Callback with two outcomes: onSuccess passes typed data, onError passes a message string.
 */
package address.service;

    public interface AddressCallback<T> {
         void onSuccess( T data);  // 成功回调，传递数据
         void onError( String message);  // 失败回调，传递错误信息
    }
