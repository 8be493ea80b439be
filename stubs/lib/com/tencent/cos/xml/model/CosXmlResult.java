// Stands in for the Tencent COS SDK's CosXmlResult (not served by the registries). Called members only.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    /** Where the stored object can be read. */
    public String accessUrl;
}
