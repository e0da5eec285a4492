/*
 * Stand-in for the Human (Zenvia) gateway client library, which no registry serves:
 * a single message to one recipient.
 */
package com.human.gateway.client.bean;

public class SimpleMessage extends Message {
}
