/*
 * Holds one notification: a creation time, a headline, an HTML text and the condition it was
 * raised for. writeObject and readObject carry only the first three, always in the same order, so
 * an instance that is read back has a null condition.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/**
 * One alert notification: its time, headline and HTML text, and (not transferred) the condition
 * whose devices it goes to.
 */
public class AlertGenericNotificationInstance {

  /**
   * The timestamp defaults to the construction time; readObject and the setter overwrite it.
   */
  private long creationTimeStamp = System.currentTimeMillis();
  private String messageHeadline = "";
  private String messageTextHTML = "";
  /**
   * writeObject never writes this field, so it stays null after readObject.
   */
  private transient AlertConfigCondition condition = null;

  /**
   * Left empty so that readObject can fill a fresh instance.
   */
  public AlertGenericNotificationInstance() {
  }

  public AlertGenericNotificationInstance(AlertConfigCondition condition, String messageHeadline, String messageTextHTML) {
    this.condition = condition;
    this.messageHeadline = messageHeadline;
    this.messageTextHTML = messageTextHTML;
  }

  public long getCreationTimeStamp() { return creationTimeStamp; }
  public void setCreationTimeStamp(long creationTimeStamp) { this.creationTimeStamp = creationTimeStamp; }
  public String getMessageHeadline() { return messageHeadline; }
  public void setMessageHeadline(String messageHeadline) { this.messageHeadline = messageHeadline; }
  public String getMessageTextHTML() { return messageTextHTML; }
  public void setMessageTextHTML(String messageTextHTML) { this.messageTextHTML = messageTextHTML; }
  public AlertConfigCondition getCondition() { return condition; }

  /**
   * The order is a long, then the headline, then the text, and it must match readObject exactly.
   */
  public void writeObject(DataOutputStream out) throws IOException {
    out.writeLong(creationTimeStamp);
    ObjectTransfer.writeObjectString(out, messageHeadline);
    ObjectTransfer.writeObjectString(out, messageTextHTML);
  }

  /**
   * This call overwrites all three transferred fields and leaves the condition unchanged.
   */
  public void readObject(DataInputStream in) throws IOException {
    creationTimeStamp = in.readLong();
    messageHeadline = ObjectTransfer.readObjectString(in);
    messageTextHTML = ObjectTransfer.readObjectString(in);
  }

}
