package com.brametix.core.parts;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

import jakarta.inject.Inject;

/**
 * Base of the program's e4 parts. Receives the selected entities (TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM)
 * and knows the perspective the part sits in.
 *
 * @param <T> the kind of entity the part shows
 */
public abstract class AMPart<T> {

	@Inject
	protected MPart mPart;

	@Inject
	private EModelService modelService;

	/** The perspective that contains this part; resolved each time it is asked. */
	protected final PerspectiveRef ownerPerspective = new PerspectiveRef();

	/** Reference to the perspective containing {@link AMPart#mPart}. */
	public class PerspectiveRef {

		/** Element id of the perspective containing the part, "" when there is none. */
		public String getID() {
			if (mPart == null || modelService == null) {
				return "";
			}
			MPerspective perspective = modelService.getPerspectiveFor(mPart);
			if (perspective == null || perspective.getElementId() == null) {
				return "";
			}
			return perspective.getElementId();
		}

		@Override
		public String toString() {
			return getID();
		}
	}

	@Inject
	@Optional
	public void selectedEntityEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<Object> entityList) {
		if (entityList != null && !entityList.isEmpty()) {
			receiveSelectedEntity(entityList);
		}
	}

	/** Called with a non-empty list of the selected entities. */
	protected abstract void receiveSelectedEntity(List<Object> entityList);

	public abstract void refresh();

	public abstract void setVolume(int volume);

	public abstract void preDestroy();

	public abstract void perspectiveChangeEvent(MPerspective newPerspective);
}
