// Stands in for the Tencent COS SDK's CosXmlClientException (not served by the registries): a failure
// on this side of the transfer.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
