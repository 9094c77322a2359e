package com.talsatra.baseclient.views.annotations.models;

/**
 * Rectangle annotation: the rect and its four corner anchors, nothing more.
 */
public class SquareModel extends AbsRectModel {

	public void cloneFrom(SquareModel model) {
		super.cloneFrom(model);
	}

	@Override
	public AnnotationModel cloneModel() {
		SquareModel model = new SquareModel();
		model.cloneFrom(this);
		return model;
	}
}
