/*
 * An empty EventBus event; posting it makes PlayersRepo release finished queued players and refill
 * its pool.
 */
package com.tallerex.auglev.vdemo;

public class StateIdleEvent {
}
