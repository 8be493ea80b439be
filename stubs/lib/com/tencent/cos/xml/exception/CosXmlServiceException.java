// Stands in for the Tencent COS SDK's CosXmlServiceException (not served by the registries): the
// storage service refused the transfer.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
