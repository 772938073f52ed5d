/*
 * Spring application event whose source is an EdpActTodo; getTaskInfo casts the source back to it.
 */
package com.el.edp.bpm.spi.java.runtime;

import org.springframework.context.ApplicationEvent;

@SuppressWarnings("PMD.CommentRequired")
public class EdpActTodoEvent extends ApplicationEvent {

  public EdpActTodoEvent(EdpActTodo todo) {
    super(todo);
  }

  public EdpActTodo getTaskInfo() {
    return (EdpActTodo) this.getSource();
  }
}
