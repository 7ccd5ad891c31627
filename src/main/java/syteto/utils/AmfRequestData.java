package syteto.utils;

/**
 * The AMF content of a request of a load test program. Generated programs declare a field of
 * this type (amfRequestData) for recordings with AMF data; vars are assigned to AMF requests as
 * to any binary request content, so no member is used.
 */
public class AmfRequestData {
}
