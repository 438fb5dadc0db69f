/*
 * Builds the profile wizard's root page list from six pages, each marked required and each given
 * this model as its ModelCallbacks.
 */
package com.ixnorel.r.service.callback;

import android.content.Context;

/**
 * This class handles adding all the pages and generate page nodes
 */
public class ProfileWizardModel extends AbstractWizardModel {
  public ProfileWizardModel(Context context) {
    super(context);
  }

  /**
   * Pages appear in argument order: basic info, the two contact pages, professional, hospital,
   * then education. Each page is created with its own class's default title.
   */
  @Override protected PageList onNewRootPageList() {
    return new PageList(
            new BasicInfoPage(this, BasicInfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
            new Contact1InfoPage(this, Contact1InfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
            new Contact2InfoPage(this, Contact2InfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
            new ProfessionalInfoPage(this, ProfessionalInfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
            new HospitalInfoPage(this, HospitalInfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
            new EducationInfoPage(this, EducationInfoPage.DEFAULT_PAGE_TITLE).setRequired(true)
    );
  }
}
