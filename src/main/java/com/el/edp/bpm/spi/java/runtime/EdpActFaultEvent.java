/*
 * Spring application event carrying an EdpActFault as its source; getFault casts the source back
 * to that type.
 */
package com.el.edp.bpm.spi.java.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActFault;

import org.springframework.context.ApplicationEvent;

public class EdpActFaultEvent extends ApplicationEvent {

  public EdpActFaultEvent(EdpActFault fault) {
    super(fault);
  }

  public EdpActFault getFault() {
    return (EdpActFault) this.getSource();
  }
}
