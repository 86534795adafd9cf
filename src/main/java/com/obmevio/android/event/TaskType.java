/*
 * String constants naming the task types sent in task reports, used by the level-up and
 * login-continue events.
 */
package com.obmevio.android.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface TaskType {
  /**
   * 升級
   */
  String LEVEL_UP = "level_up";
  /**
   * 連續登入
   */
  String LOGIN_CONTINUE = "login_continue";

  @Retention(RetentionPolicy.SOURCE) @interface Option {
  }
}
