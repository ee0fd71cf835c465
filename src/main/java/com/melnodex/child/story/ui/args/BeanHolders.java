/*
 * Wraps a CommonBean in a typed holder. The base holder is private, so callers reach the bean only
 * through PlainBeanHolder.
 */
package com.melnodex.child.story.ui.args;

import com.melnodex.child.story.data.CommonBean;

public class BeanHolders {
  private static class BeanHolder {
    private CommonBean bean;

    public BeanHolder(CommonBean bean) {
      this.bean = bean;
    }

    public CommonBean getBean() {
      return bean;
    }
  }

  public static class PlainBeanHolder extends BeanHolder {
    public PlainBeanHolder(CommonBean bean) {
      super(bean);
    }
  }



}
