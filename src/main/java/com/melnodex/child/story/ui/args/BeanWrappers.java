/*
 * Wraps a CommonBean in one of two types that tell a favourite being added apart from one being
 * removed. The bean is read through getBean.
 */
package com.melnodex.child.story.ui.args;

import com.melnodex.child.story.data.CommonBean;

public class BeanWrappers {
  private static class BeanWrapper {
    private CommonBean bean;

    public BeanWrapper(CommonBean bean) {
      this.bean = bean;
    }

    public CommonBean getBean() {
      return bean;
    }
  }

  public static class FavAdded extends BeanWrapper {
    public FavAdded(CommonBean bean) {
      super(bean);
    }
  }

  public static class FavRemoved extends BeanWrapper {
    public FavRemoved(CommonBean bean) {
      super(bean);
    }
  }

}
