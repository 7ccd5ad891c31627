package syteto.prxbasic;

/**
 * A statement made by StatementParser from one line. Each kind does its work when it is made.
 */
public class Statement {
}
