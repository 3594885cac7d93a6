// Stand-in for the purchases library's error codes.
package unnamed;

public enum ErrorCode {
    StoreProblemError,
    InvalidReceiptError,
    ConfigurationError,
    UnsupportedError,
    NetworkError
}
