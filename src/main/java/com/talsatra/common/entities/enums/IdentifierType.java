package com.talsatra.common.entities.enums;

/**
 * How a scene or trigger is recognised: by a barcode, a range of barcodes or an image.
 */
public enum IdentifierType {
    BARCODE,
    BARCODE_RANGE,
    IMAGE
}
