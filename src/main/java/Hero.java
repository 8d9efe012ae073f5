/*
 * Runs one party member each frame. The main hero (variant 0) and the companions (variant above 0)
 * share this class, and update() picks a path by comparing variant with GameCanvas.controlledHero.
 * Key input becomes a pose through advanceIfFinished for variant 0 or handleCompanionInput for
 * companions, and followTarget moves companions while variant 0 is in control. update() then adds
 * the velocity to the fixed-point position, undoes the step when isBlocked reports a hit, and for
 * variant 0 calls scrollMap to move the cached room image. Room exits, hotspot focus, the lift
 * selector, aiming and the item menu all work through shared static GameCanvas fields such as
 * currentCase, moveCount, focusIndex and inventory.
 */
import javax.microedition.lcdui.Graphics;

public class Hero extends Unit
{
	/**
	 * Holds a whole-pixel column (posX>>8) that followTarget writes at its end. On the next call
	 * it is compared with the current column to tell whether the last horizontal step went
	 * anywhere.
	 */
	public short prevCol = 0;//上一次的水平坐标
	/**
	 * For variant 0, update() moves it one step toward zero each update and halves velX while velX
	 * points the same way as its sign. For followers, followTarget counts stalled horizontal
	 * attempts and switches to a vertical step once the count is above 2.
	 */
	public byte slideCount = 0;//移动惯性（0号英雄）或跟随停滞（队友）的计数变量
	/**
	 * Set to 200 by the constructor. handleSelection lets item 23 be used only while this is below
	 * 200.
	 */
	short strength = -1;
	/**
	 * For variant 0 it stays within 0..500. Running costs 5 per update, walking regains 1 and any
	 * other pose regains 2, and at 0 the run poses are turned back into walk poses. A full bar of
	 * 500 therefore lasts 100 running updates.
	 */
	short stamina = -1;
	/**
	 * Counts updates up to 5 after a direction press resets it to 0. A second press in the same
	 * direction while it is below 5 starts a run straight away. It starts at 5, so the very first
	 * press gives a walk.
	 */
	byte runWindow = 5;
	
	/**
	 * Only variant 0 gets stamina. Followers keep -1, which handleCompanionInput reads as "nothing
	 * pending".
	 */
	Hero(int newKind,int newVariant)//newKind英雄种类，newVariant控制变量
	{
		kind=newKind;
		// The animation set is taken from GameCanvas.actors, indexed by kind.
		animation=GameCanvas.actors[kind];
		variant = (byte)newVariant;
		// Every variant gets the same strength of 200.
		strength = 200;
		if(variant==0)
			stamina = 500;
	}
	
	/**
	 * Per-frame step. Input or follow logic picks a pose, stamina is updated, then the move is
	 * applied, clamped, checked for collision and possibly undone, and hotspot focus is worked out
	 * from the final position.
	 */
	public void update()//英雄的更新函数
	{
		// Returns before anything changes while flags[2] is set or frame is -1. Position, stamina
		// and flags[4] are then left as they were.
		if(flags[2])
			return;
		if(frame==-1)
			return;
		// flags[4] is set on every update that gets past both early returns.
		flags[4]=true;

		//根据当前是否处于操作状态来处理更新
			if(variant==0&&GameCanvas.controlledHero==0)//操作(0号)英雄
				advanceIfFinished();
			else if(variant>0&&GameCanvas.controlledHero>0)//(1-3号)英雄处于操作状态
				handleCompanionInput();//控制当前队员行动
			
			// This is a separate if, not an else. It covers companions while variant 0 is in
			// control. The branch above runs handleCompanionInput for every variant above 0
			// whenever any companion is in control.
			if(variant>0&&GameCanvas.controlledHero==0)//(1-3)号英雄处于跟随状态
				followTarget();
			// The edge-direction bits are cleared every frame so that updateExitMask rebuilds them
			// from the current position only.
			if(variant==GameCanvas.controlledHero)
				GameCanvas.exitMask=0;
			
		//更新体力值
		if(variant==0)//只有(0号)英雄会改变体力值
		{
			// Run poses are 2, 7 and 12 (remainder 2, below 15), and walk poses are 1, 6 and 11.
			// Push pose 16 also has remainder 1 and regains 1. Poses 17 and 18 fall to the last
			// branch.
			if(pose%5==2&&pose<15)//奔跑时
			{
				stamina-=5;//体力减少
				if(stamina<0)
					stamina=0;
			}
			else if(pose%5==1)//走路时
			{
				stamina+=1;//体力缓慢恢复
				if(stamina>500)
					stamina=500;
			}
			else//其他动作时
			{
				stamina+=2;//体力恢复较快
				if(stamina>500)
					stamina=500;
			}
		}
		
		// Variant 1 carries on to the movement code even when it is not in control. Any other
		// companion that is not in control stops here, so its velocity is never applied.
		if((variant!=GameCanvas.controlledHero)&&variant!=1)//如果不是当前操作角色且不是1号英雄则返回
			return;
		
		// Exits are armed and taken only in explore mode (currentCase 0), and only for the hero in
		// control, because exitMask is shared.
		if(GameCanvas.currentCase == 0&&variant==GameCanvas.controlledHero)//如果是无事件状态
		{
			updateExitMask();//根据角色位置调整边界传送方向
			checkTriggers();//在地图边界时进行传送
		}
		
		//根据滑动计数减速
		if(variant==0)
		{
			// Example: velX 1024 moving right with slideCount 3 becomes 512, then 256, then 128
			// over three updates, and slideCount ends at 0. The int division rounds toward zero.
			if(slideCount!=0)//有滑动的倾向
			{
				if(slideCount>0&&velX>0)
					velX/=2;
				if(slideCount<0&&velX<0)
					velX/=2;
				if(slideCount>0)
					slideCount--;
				else
					slideCount++;
			}
		}
		
		// Positions are fixed point with 256 units per pixel, so posX>>8 is the pixel column used
		// everywhere below.
		posX+=velX;
		posY+=velY;

		//如果没有遇到障碍物，就滚动地图屏幕
		//如果遇到障碍物（isBlocked报告）则阻止移动
		if(!(gridX==0&&gridY==1||gridX==1&&gridY==1||gridX==2&&gridY==7))
		{
			//限制角色在屏幕范围内
			if((posX>>8)<10)
				posX=2560;
			else if((posX>>8)>166)
				posX=42496;
			// Pixel rows are clamped to 74..200 and columns to 10..166, written back shifted left
			// by 8 (74<<8 = 18944, 200<<8 = 51200; columns 10<<8 = 2560 and 166<<8 = 42496 above).
			// Rooms (0,1), (1,1) and (2,7) skip the clamp. The exit lines in checkTriggers use the
			// same four values.
			if((posY>>8)<74)
				posY=18944;
			else if((posY>>8)>200)
				posY=51200;
		}
		
		// isBlocked tests only the new position, so a hit takes back the whole step on both axes.
		// The map scrolls only after a move that went through.
		if(isBlocked())//如果被障碍物阻挡
		{
			posX-=velX;
			posY-=velY;
		}
		else if(variant==0)//没被阻挡，则卷动地图
		{
			scrollMap();
		}
		
		if(GameCanvas.currentCase == 0&&variant==GameCanvas.controlledHero)//如果是无事件状态
		{
			// checkInteraction sets focusIndex and, for push hotspots, pushObject from the
			// position after the move.
			checkInteraction();//检测是否可以和临界点互动
			
			// While an active actor exists in cutscene mode 5, focus is dropped, so the center key
			// cannot start a hotspot event.
			if(GameCanvas.activeActor!=null)
				if(GameCanvas.cutsceneMode==5)
					GameCanvas.focusIndex = -1;//取消互动状态
		}
		
		//特定临界点：触发文字事件，并将本角色的位置回退到移动前
		if(GameCanvas.focusIndex>=167&&GameCanvas.focusIndex<=169||(GameCanvas.focusIndex>=173&&GameCanvas.focusIndex<=174&&GameCanvas.objectTable[173][11]==3))
		{
			if(variant==0)
			{
				// Only variant 0 adds 40 to strengthDrain and opens the text in case 7. For
				// 167..169 or 173..174 the text comes from columns 11 and 14 of the hotspot row.
				GameCanvas.strengthDrain+=40;
				
				if(GameCanvas.focusIndex>=167&&GameCanvas.focusIndex<=169)
					GameCanvas.loadText(GameCanvas.objectTable[GameCanvas.focusIndex][11],GameCanvas.objectTable[GameCanvas.focusIndex][14],0);
				else
					GameCanvas.loadText(GameCanvas.objectTable[GameCanvas.focusIndex][11],GameCanvas.objectTable[GameCanvas.focusIndex][14],0);
				
				GameCanvas.setCase(7);
			}
			// Any hero that reaches this block is put back by the velocity added above, so it ends
			// the update where it started. focusIndex is cleared so the zone's event is not
			// started from this frame's focus.
			posX-=velX;
			posY-=velY;
			GameCanvas.focusIndex=-1;
		}
	}//更新函数结束
	
	
//操作(0号)英雄的代码块，控制动画播放----------------------------------------------
	protected void advanceIfFinished()//仅(0号)英雄调用的方法，根据按键决定动作和菜单操作
	{
		// The local copy keeps the pose from the start of the call, and the final setPose decision
		// compares it with nextPose. nextPose -1 means keep the current pose.
		int pose = this.pose;//当前动作
		int nextPose = -1;//（下一个）动作
		
		// Only values 0..4 are stepped, so the counter stops at 5 and stays there until a
		// direction press resets it.
		if(runWindow>=0&&runWindow<5)//转身计时，最多计到5
			runWindow++;
		
		//按下0号键：恢复基本动作，有队友时切换到(1号)英雄
		if(Painter.getKeyState((byte)0)==1&&GameCanvas.liftDoor<0&&GameCanvas.currentCase==0&&GameCanvas.moveCount==0&&GameCanvas.aimState==0)
		{
			// Single actions test for key state 1 exactly, while movement accepts any state of 1
			// or more. The pose drops to the first pose of its row of five, for example 13 becomes
			// 10.
			Painter.clearKeyStates();
			setPose(this.pose/5*5,true);
			// Control goes to companion 1 only when a companion exists. Otherwise the rest of this
			// frame is handled as usual.
			if(GameCanvas.companion!=null)
			{
				GameCanvas.controlledHero = 1;//切换到(1号)英雄
				return;
			}
		}
		
		// A liftDoor of 0 or more means floor selection. liftFloor is the highlighted floor index,
		// 0..3, and liftFloorEnabled marks which floors are selectable.
		if(GameCanvas.liftDoor>=0)
		{
			// Key 10 closes the lift selector without travelling.
			if(Painter.getKeyState((byte)10)==1)
			{
				GameCanvas.liftDoor=-1;
				return;
			}
			// Floors can be changed or confirmed only while no transition countdown is running.
			if(GameCanvas.liftTimer==0)
			{
				//下一个房间
				if(Painter.getKeyState((byte)2)==1)
				{
					// Moves to the next enabled floor. If none is enabled ahead, liftFloor stays.
					for(int ii=GameCanvas.liftFloor+1;ii<=3;ii++)
						if(GameCanvas.liftFloorEnabled[ii])
						{
							GameCanvas.liftFloor=ii;
							break;
						}
				}
				//上一个房间
				if(Painter.getKeyState((byte)6)==1)
				{
					// Walks down from the current floor to the nearest enabled one. If none is
					// enabled below, liftFloor is left as it was.
					for(int ii=GameCanvas.liftFloor-1;ii>=0;ii--)
						if(GameCanvas.liftFloorEnabled[ii])
						{
							GameCanvas.liftFloor=ii;
							break;
						}
				}
				if(Painter.getKeyState((byte)4)==1)
				{
					// liftTimer plus or minus 25 starts a 25-update transition toward the chosen
					// floor. Confirming the current floor just closes the selector.
					if(GameCanvas.liftFloor>gridX)
						GameCanvas.liftTimer=25;
					else if(GameCanvas.liftFloor<gridX)
						GameCanvas.liftTimer=-25;
					else 
						GameCanvas.liftDoor=-1;
				}
			}
			// Each update moves liftTimer one step toward 0. Example: 25 reaches 0 after 25
			// updates.
			if(GameCanvas.liftTimer!=0)
			{
				if(GameCanvas.liftTimer>0)
					GameCanvas.liftTimer--;
				else if(GameCanvas.liftTimer<0)
					GameCanvas.liftTimer++;
				// The floor is entered only when the countdown reaches zero, and then only if a
				// different floor was picked.
				if(GameCanvas.liftTimer==0)
				{
					// The chosen floor index is compared with gridX, so enterRoom is called only
					// when the picked floor differs from the room column the hero is in. The
					// selector closes either way.
					if(GameCanvas.liftFloor!=gridX)
						GameCanvas.enterRoom(GameCanvas.liftDoor,GameCanvas.liftFloor);
					GameCanvas.liftDoor=-1;
				}
				
			}
			// Key states are cleared and the method returns, so no later code sees this frame's
			// keys while the selector is open.
			Painter.clearKeyStates();
			return;
		}
		else if(GameCanvas.focusIndex>=0&&GameCanvas.currentCase==0&&GameCanvas.moveCount==0)
		{
			if(Painter.getKeyState((byte)4)==1)//中心键执行目标地点的事件
			{
				//13-19号临界点不在此处理
				if(GameCanvas.focusIndex<13||GameCanvas.focusIndex>19)
				{
					// Column 13 values of 10 and above are the push types handled in
					// checkInteraction. These hotspots open text case 3. Any other hotspot enters
					// the case stored in column 12.
					if(GameCanvas.objectTable[GameCanvas.focusIndex][13]>=10)
						GameCanvas.setCase(3);
					else
						GameCanvas.setCase(GameCanvas.objectTable[GameCanvas.focusIndex][12]);
					
					//事件方式2：显示操作菜单
					if(GameCanvas.objectTable[GameCanvas.focusIndex][12]==2)
					{
						// Event type 2 (column 12) shows the three-option place menu with a prompt
						// in lineBuffer.
						GameCanvas.lineBuffer = null;
						GameCanvas.lineBuffer = new StringBuffer("请选择操作：");
					}
					//事件方式4：拾取道具
					else if(GameCanvas.objectTable[GameCanvas.focusIndex][12]==4)
					{
						// No break here: every pickups row naming this hotspot is applied, and
						// gainedItem keeps the last one.
						for(int ii = 0;ii<GameCanvas.pickups.length;ii++)
							if(GameCanvas.focusIndex==GameCanvas.pickups[ii][0])
							{
								// Column 12 is set to 0 so the hotspot no longer counts in
								// checkInteraction. Sprite id -1 makes isBlocked skip it.
								GameCanvas.objectTable[GameCanvas.focusIndex][12]=0;
								GameCanvas.objectTable[GameCanvas.focusIndex][0]=-1;
								GameCanvas.gainedItem=GameCanvas.pickups[ii][1];
								// Item 14 also turns off the events of hotspots 151, 152 and 153.
								if(GameCanvas.gainedItem==14)
								{//同时关闭151-153号临界点
									GameCanvas.objectTable[151][12]=0;
									GameCanvas.objectTable[152][12]=0;
									GameCanvas.objectTable[153][12]=0;
								}
							}
					}	
					//其他地点，直接获取文字描述
					else
					{
						// Any other event type loads the hotspot's description text from columns
						// 11 and 14.
						GameCanvas.loadText(GameCanvas.objectTable[GameCanvas.focusIndex][11],GameCanvas.objectTable[GameCanvas.focusIndex][14],0);
					}
				}
			}
		}
		//大多数互动菜单选择功能在此进行
		else if(GameCanvas.currentCase > 0&&GameCanvas.moveCount==0)//互动事件方式1、2、3、4、5、6、7
		{
			if(GameCanvas.currentCase==1)
			{
				// Either horizontal key flips the yes/no cursor between 0 and 1.
				if(Painter.getKeyState((byte)3)==1||Painter.getKeyState((byte)5)==1)//切换分支选项答案
					GameCanvas.choiceCursor=1-GameCanvas.choiceCursor;
				if(Painter.getKeyState((byte)4)==1)//确认选择
				{
					// Confirming sets moveCount to -5 for either answer, but only answer 0 acts.
					// Focus values above 500 open the item menu (case 6), and all others go to
					// applyEvent.
					GameCanvas.moveCount=-5;
					if(GameCanvas.choiceCursor==0)
					{
						//分支选项事件
						if(GameCanvas.focusIndex > 500)
							GameCanvas.setCase(6);//进入互动菜单
						else
							GameCanvas.applyEvent(GameCanvas.focusIndex);
					}
				}	
			}
			else if(GameCanvas.currentCase==2)//可交互地点的选择菜单（详情，互动，离开）
			{
				// The three-option cursor wraps: moving left from 0 goes to 2, and moving right
				// from 2 goes to 0.
				if(Painter.getKeyState((byte)3)==1)//调整选项
				{
					GameCanvas.choiceCursor--;
					if(GameCanvas.choiceCursor<0)
						GameCanvas.choiceCursor=2;
				}
				if(Painter.getKeyState((byte)5)==1)//调整选项
				{
					GameCanvas.choiceCursor++;
					if(GameCanvas.choiceCursor>2)
						GameCanvas.choiceCursor=0;
				}
				if(Painter.getKeyState((byte)4)==1)//确认选定的选项
				{
					// Option 0 shows the details text in case 3. Option 1 opens the item menu in
					// case 6. Option 2 only starts the close.
					if(GameCanvas.choiceCursor==0)//进入文字内容描述页面
					{
						GameCanvas.loadText(GameCanvas.objectTable[GameCanvas.focusIndex][11],GameCanvas.objectTable[GameCanvas.focusIndex][14],0);
						GameCanvas.setCase(3);
					}
					else if(GameCanvas.choiceCursor==1)//进入互动事件菜单
					{
						GameCanvas.setCase(6);
					}
					else if(GameCanvas.choiceCursor==2)//离开，返回探索状态
						GameCanvas.moveCount = -5;
				}
			}
			else if(GameCanvas.currentCase==3||GameCanvas.currentCase==7)
			{
				if(Painter.getKeyState((byte)4)==1)//分页，直到文字内容描述结束
				{
					// Text pages hold 16 characters. A length one over a multiple of 16 counts as
					// the multiple, so a single trailing character adds no page. Example: length
					// 33 -> 32, so the second press gives textOffset 32 and ends the text.
					GameCanvas.textOffset+=16;
					int textLength = GameCanvas.lineBuffer.toString().length();
					if(textLength%16==1)
						textLength--;
					if(GameCanvas.textOffset>=textLength)
					{
						GameCanvas.moveCount = -5;
						// After the last page, case 3 runs interactAt on the focused hotspot. Case
						// 7 text only closes.
						if(GameCanvas.currentCase==3)
							GameCanvas.interactAt(GameCanvas.focusIndex);
					}
				}	
			}
			else if(GameCanvas.currentCase==4)
			{
				if(Painter.getKeyState((byte)4)==1)//确认选择，执行指令
				{
					GameCanvas.moveCount=-5;
					// Confirming the "item received" notice calls receiveItem and closes.
					GameCanvas.receiveItem();
				}
			}
			else if(GameCanvas.currentCase==5)//分页显示，结束后设置场景
			{
				if(Painter.getKeyState((byte)4)==1)//确认进入下一页
				{
					// This is the same page rule as cases 3 and 7. After the last page, setupScene
					// is called instead of interactAt.
					GameCanvas.textOffset+=16;
					int textLength = GameCanvas.lineBuffer.toString().length();
					if(textLength%16==1)
						textLength--;
					if(GameCanvas.textOffset>=textLength)
					{
						GameCanvas.moveCount = -5;
							GameCanvas.setupScene();
					}
				}	
			}
			else if(GameCanvas.currentCase==6)//互动菜单选项
			{
				// Key 7 starts closing the menu, but the rest of this frame's menu input is still
				// handled.
				if(Painter.getKeyState((byte)7)==1)//退出菜单
				{
					GameCanvas.moveCount = -5;
				}
				// A failMessage of 0 or more is an open hint. It swallows all other menu input
				// until dismissed, and hint 3 (no items) closes the whole menu.
				if(GameCanvas.failMessage>=0)//正在显示提示信息
				{
					if(Painter.getKeyState((byte)4)==1||Painter.getKeyState((byte)10)==1)//关闭提示信息
					{
						if(GameCanvas.failMessage==3)
							GameCanvas.moveCount = -5;
						else//回到默认的事件菜单
						{
							// Dismissing any hint other than 3 returns the menu to item choice
							// with nothing selected.
							GameCanvas.selectedSlot=-1;
							GameCanvas.itemMenuStage=0;
						}
						GameCanvas.failMessage = -1;
					}
					return;
				}
				if(GameCanvas.itemMenuStage==0)//选择物品的状态（菜单的初始状态）
				{
					// In the first stage, key 10 closes the whole menu. Up and down move the item
					// cursor through handleSelection(0).
					if(Painter.getKeyState((byte)10)==1)
					{
						GameCanvas.moveCount = -5;
					}
					handleSelection(0);
					if(Painter.getKeyState((byte)4)==1)//确认选择的物品
					{
						// The confirmed item is remembered in selectedSlot. The action cursor
						// (itemAction) starts at "use".
						GameCanvas.selectedSlot=GameCanvas.hoverIndex;
						GameCanvas.itemMenuStage=1;
						GameCanvas.itemAction=0;
						// moveCount is set to 11 when the stage changes here. The next moveCount
						// check in this method needs 0 before menu input is read again.
						GameCanvas.moveCount=11;
					}
				}	
				else if(GameCanvas.itemMenuStage==1)//选择互动方式的状态
				{
					// In the action stage, key 10 goes back to item choice. handleSelection(1)
					// cycles the four actions with left and right, and handleSelection(2) runs the
					// chosen action on the center key.
					if(Painter.getKeyState((byte)10)==1)//回到选择物品的状态
					{
						GameCanvas.itemMenuStage=0;
						GameCanvas.selectedSlot=-1;
					}
					handleSelection(1);
					handleSelection(2);
				}	
				else if(GameCanvas.itemMenuStage==2)//选择第二个物品的状态
				{
					if(Painter.getKeyState((byte)10)==1)//回到选择物品的状态
					{
						GameCanvas.itemMenuStage=0;
						GameCanvas.selectedSlot=-1;
					}
					// In the combine stage, up and down choose the target item, and left or right
					// (through handleSelection(1)) drops back to the action stage.
					handleSelection(0);
					handleSelection(1);
					if(Painter.getKeyState((byte)4)==1)//组合使用两个物品，失败时显示提示
					{
						//参数：使用的物品，目标物品
						if(!GameCanvas.applyItem(GameCanvas.inventory[GameCanvas.selectedSlot], GameCanvas.inventory[GameCanvas.hoverIndex]))
							GameCanvas.failMessage = 1;
					}	
				}	
				else if(GameCanvas.itemMenuStage==3)//查看物品说明的状态
				{
					// In the examine stage, key 10 returns to the action stage. When examineItem()
					// returns true, the rest of this stage's input is skipped for the frame.
					if(Painter.getKeyState((byte)10)==1)//回到选择互动方式的状态
					{
						GameCanvas.itemMenuStage=1;
					}
					if(GameCanvas.examineItem())
					{
						return;
					}
					handleSelection(1);
					if(Painter.getKeyState((byte)2)==1)
					{
						// The description scrolls 28 characters per step. A step forward happens
						// only while more text lies past the current window.
						if(GameCanvas.textOffset>0)
							GameCanvas.textOffset-=28;
					}
					if(Painter.getKeyState((byte)6)==1)
					{
						if(GameCanvas.textOffset+28<GameCanvas.lineBuffer.toString().length())
							GameCanvas.textOffset+=28;
					}
					handleSelection(2);
				}
				// The inventory is packed from slot 0, so a -1 in slot 0 means it is empty. Hint 3
				// is shown, and dismissing it closes the menu.
				if(GameCanvas.inventory[0] == -1&&GameCanvas.failMessage==-1)//没有任何物品时显示提示
				{
					GameCanvas.failMessage = 3;
				}
			}
			// Every dialog case returns here, so the hero cannot move while a dialog is open and
			// moveCount is 0.
			return;//互动状态下不执行移动
		}
		
		// The pointing cursor runs only while exploring with nothing focused. aimState 0 means
		// hidden, 1 means aiming, 2 means confirmed.
		if(GameCanvas.currentCase==0&&GameCanvas.moveCount==0&&GameCanvas.liftDoor<0&&GameCanvas.focusIndex<0)
		{
			//进入互动事件菜单
			if(Painter.getKeyState((byte)7)==1)
			{
				// Key 7 opens the item menu. The cursor code below still runs for this frame.
				GameCanvas.setCase(6);
			}
			
			if(GameCanvas.aimTool>0)
			{
				//没有光标时，按确认键举手（或举头）并显示光标
				if(GameCanvas.aimState==0&&GameCanvas.focusIndex==-1&&
						GameCanvas.focusIconStep==0)
				{
					// The first center press raises the hand (pose +3) or the head for aimTool 3
					// (pose +4), and then sets up the aim frame in aimPoints.
					if(Painter.getKeyState((byte)4)==1)
					{
						GameCanvas.aimState = 1;
						if(GameCanvas.aimTool==3)//举头状态
							setPose(this.pose/5*5+4,true);
						else//举手状态
							setPose(this.pose/5*5+3,true);
						// aimPoints layout: [0,1] origin at the hero, [2,3] centre of the aim
						// range, [4,5] the cursor, [6,7] horizontal and vertical half-range. One
						// half-range is always 0, so aiming moves on one axis only.
						if(this.pose/5==0)//水平朝向时的光标范围
						{
							// Facing sideways, the cursor moves only vertically (half-range 50),
							// centred 70 px ahead (90 for aimTool 2). Example: pixel column 100
							// facing left with aimTool 2 gives origin 80 and centre 10.
							GameCanvas.aimPoints[6]=0;
							GameCanvas.aimPoints[7]=50;
							if(GameCanvas.aimTool==3)//举头状态
							{
								GameCanvas.aimPoints[1]=(short)((posY>>8)-49);
								GameCanvas.aimPoints[3]=(short)((posY>>8)-49);
							}
							else//举手状态
							{
								GameCanvas.aimPoints[1]=(short)((posY>>8)-46);
								GameCanvas.aimPoints[3]=(short)((posY>>8)-46);
							}
							if(flags[0])
							{
								GameCanvas.aimPoints[0]=(short)((posX>>8)-20);
								// aimTool 2 reaches 90 px ahead, against 70 for the others.
								if(GameCanvas.aimTool==2)
									GameCanvas.aimPoints[2]=(short)((posX>>8)-90);
								else
									GameCanvas.aimPoints[2]=(short)((posX>>8)-70);
							}
							else
							{
								GameCanvas.aimPoints[0]=(short)((posX>>8)+20);
								if(GameCanvas.aimTool==2)
									GameCanvas.aimPoints[2]=(short)((posX>>8)+90);
								else
									GameCanvas.aimPoints[2]=(short)((posX>>8)+70);
							}
						}
						else if(this.pose/5==1)
						{
							// In row 1 (entered by key 6), the cursor moves only horizontally. The
							// centre is 10 px below the hero's row, or 35 px for aimTool 2.
							GameCanvas.aimPoints[6]=50;
							GameCanvas.aimPoints[7]=0;
							GameCanvas.aimPoints[1]=(short)((posY>>8)-40);
							if(GameCanvas.aimTool==2)
								GameCanvas.aimPoints[3]=(short)((posY>>8)+35);
							else
								GameCanvas.aimPoints[3]=(short)((posY>>8)+10);
							GameCanvas.aimPoints[0]=(short)((posX>>8)-3);
							GameCanvas.aimPoints[2]=(short)((posX>>8)-3);
						}
						else if(this.pose/5==2)
						{
							// In row 2 (entered by key 2), the centre is 98 px above the hero, or
							// 123 px for aimTool 2, and the cursor again moves only horizontally.
							GameCanvas.aimPoints[6]=50;
							GameCanvas.aimPoints[7]=0;
							GameCanvas.aimPoints[1]=(short)((posY>>8)-55);
							if(GameCanvas.aimTool==2)
								GameCanvas.aimPoints[3]=(short)((posY>>8)-123);
							else
								GameCanvas.aimPoints[3]=(short)((posY>>8)-98);
							GameCanvas.aimPoints[0]=(short)(posX>>8);
							GameCanvas.aimPoints[2]=(short)(posX>>8);
						}
						// The cursor starts at the centre of its range.
						GameCanvas.aimPoints[4]=GameCanvas.aimPoints[2];//光标位置
						GameCanvas.aimPoints[5]=GameCanvas.aimPoints[3];
					}
				}
				else if(GameCanvas.aimState==1)//光标显示中，用方向键调整
				{
					//按下确认，进入下一步
					if(Painter.getKeyState((byte)4)==1)
					{
						// On confirm, [2,3] take the final cursor point and [4,5] go back to the
						// origin. From this frame on, the pair [4,5]/[2,3] holds start and target
						// for shotFrame, which starts at 0.
						GameCanvas.aimState = 2;
						GameCanvas.shotFrame = 0;
						GameCanvas.aimPoints[2]=GameCanvas.aimPoints[4];
						GameCanvas.aimPoints[3]=GameCanvas.aimPoints[5];
						GameCanvas.aimPoints[4]=GameCanvas.aimPoints[0];
						GameCanvas.aimPoints[5]=GameCanvas.aimPoints[1];
					}
					//调整光标位置
					if(Math.abs(GameCanvas.aimPoints[5]-GameCanvas.aimPoints[3])<GameCanvas.aimPoints[7])
					{
						if(Painter.getKeyState((byte)2)>=1)
						{
							GameCanvas.aimPoints[5]-=2;
							if(Math.abs(GameCanvas.aimPoints[5] - GameCanvas.aimPoints[3])>=GameCanvas.aimPoints[7])
								GameCanvas.aimPoints[5]+=2;
						}
						if(Painter.getKeyState((byte)6)>=1)
						{
							GameCanvas.aimPoints[5]+=2;
							if(Math.abs(GameCanvas.aimPoints[5] - GameCanvas.aimPoints[3])>=GameCanvas.aimPoints[7])
								GameCanvas.aimPoints[5]-=2;
						}
					}
					if(Math.abs(GameCanvas.aimPoints[4]-GameCanvas.aimPoints[2])<GameCanvas.aimPoints[6])
					{
						if(Painter.getKeyState((byte)3)>=1)
						{
							GameCanvas.aimPoints[4]-=2;
							if(Math.abs(GameCanvas.aimPoints[4] - GameCanvas.aimPoints[2])>=GameCanvas.aimPoints[6])
								GameCanvas.aimPoints[4]+=2;
						}
						if(Painter.getKeyState((byte)5)>=1)
						{
							GameCanvas.aimPoints[4]+=2;
							if(Math.abs(GameCanvas.aimPoints[4] - GameCanvas.aimPoints[2])>=GameCanvas.aimPoints[6])
								GameCanvas.aimPoints[4]-=2;
						}
					}
					// While aiming (aimState 1) the method returns here, so the hero cannot walk.
					// Once aimState is 2, control falls through to the movement code.
					return;
				}
			}
		}
		
		//英雄（0号）的实际移动功能（走路，奔跑）
		if(GameCanvas.liftDoor<0&&GameCanvas.currentCase<=0&&GameCanvas.moveCount<=0)
		{
			// Poses come in rows of five: row 0 sideways, row 1 entered by key 6, row 2 by key 2.
			// Within a row, 0 is stand, 1 walk, 2 run, 3 hand raised and 4 head raised. Poses 16,
			// 17 and 18 are the push poses for rows 0, 1 and 2, and 15 is a one-shot animation.
			switch(this.pose)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 16:
				case 17:
				case 18:
					// Releasing every direction key during a push maps the push pose back to its
					// row's standing pose (16 goes to 0, 17 to 5, 18 to 10) and ends the push.
					if(this.pose>=16&&
							Painter.getKeyState((byte)3)<1&&
							Painter.getKeyState((byte)5)<1&&
							Painter.getKeyState((byte)2)<1&&
							Painter.getKeyState((byte)6)<1)//推动动作中松开方向键，恢复站立
					{
						nextPose = (this.pose-16)*5;
						GameCanvas.pushObject=-1;
						break;
					}
					// pushObject is set by checkInteraction. Column 13 of that hotspot names the
					// one key that pushes it: 10 key 3, 11 key 5, 12 key 2, 13 key 6. Any other
					// key drops the push and is handled as plain movement.
					if(GameCanvas.pushObject>=0)//推动临界点
					{
						if(GameCanvas.objectTable[GameCanvas.pushObject][13]==10&&Painter.getKeyState((byte)3)>=1)
						{
							nextPose = 16;
							flags[0] = true;
							// While column 5 is above the end value in column 12, addSlot is
							// called on column 5 with -1. When they match, the event value is
							// zeroed and the push ends.
							if(GameCanvas.objectTable[GameCanvas.pushObject][5]>GameCanvas.objectTable[GameCanvas.pushObject][12])
								GameCanvas.addSlot(GameCanvas.pushObject,5,-1);
							else if(GameCanvas.objectTable[GameCanvas.pushObject][5]==GameCanvas.objectTable[GameCanvas.pushObject][12])
							{
								GameCanvas.objectTable[GameCanvas.pushObject][12] = 0;
								// Finishing hotspot 18 sets hotspot 19's trigger type to 12,
								// making it pushable with key 2.
								if(GameCanvas.pushObject==18)
									GameCanvas.objectTable[19][13]=12;
								//推到终点时进入文字事件（方式7）
								if(GameCanvas.pushObject<13||GameCanvas.pushObject>19)
								{
									GameCanvas.loadText(2,GameCanvas.objectTable[GameCanvas.pushObject][14],0);
									GameCanvas.setCase(7);
								}
								GameCanvas.pushObject=-1;
							}
							// The break skips the walk and run code for this frame, so nextPose
							// stays the push pose.
							break;
						}
						else if(GameCanvas.objectTable[GameCanvas.pushObject][13]==11&&Painter.getKeyState((byte)5)>=1)
						{
							nextPose = 16;
							flags[0] = false;
							if(GameCanvas.objectTable[GameCanvas.pushObject][5]<GameCanvas.objectTable[GameCanvas.pushObject][12])
								GameCanvas.addSlot(GameCanvas.pushObject,5,1);
							else if(GameCanvas.objectTable[GameCanvas.pushObject][5]==GameCanvas.objectTable[GameCanvas.pushObject][12])
							{
								GameCanvas.objectTable[GameCanvas.pushObject][12] = 0;
								//推到终点时进入文字事件（方式7）
								if(GameCanvas.pushObject<13||GameCanvas.pushObject>19)
								{
									GameCanvas.loadText(2,GameCanvas.objectTable[GameCanvas.pushObject][14],0);
									GameCanvas.setCase(7);
								}
								GameCanvas.pushObject=-1;
							}
							break;
						}
						else if(GameCanvas.objectTable[GameCanvas.pushObject][13]==12&&Painter.getKeyState((byte)2)>=1)
						{
							nextPose = 18;
							if(GameCanvas.objectTable[GameCanvas.pushObject][6]>GameCanvas.objectTable[GameCanvas.pushObject][12])
								GameCanvas.addSlot(GameCanvas.pushObject,6,-1);
							else if(GameCanvas.objectTable[GameCanvas.pushObject][6]==GameCanvas.objectTable[GameCanvas.pushObject][12])
							{
								GameCanvas.objectTable[GameCanvas.pushObject][12] = 0;
								//推到终点时进入文字事件（方式7）
								if(GameCanvas.pushObject<13||GameCanvas.pushObject>19)
								{
									GameCanvas.loadText(2,GameCanvas.objectTable[GameCanvas.pushObject][14],0);
									GameCanvas.setCase(7);
								}
								GameCanvas.pushObject=-1;
							}
							break;
						}
						else if(GameCanvas.objectTable[GameCanvas.pushObject][13]==13&&Painter.getKeyState((byte)6)>=1)
						{
							nextPose = 17;
							if(GameCanvas.objectTable[GameCanvas.pushObject][6]<GameCanvas.objectTable[GameCanvas.pushObject][12])
								GameCanvas.addSlot(GameCanvas.pushObject,6,1);
							else if(GameCanvas.objectTable[GameCanvas.pushObject][6]==GameCanvas.objectTable[GameCanvas.pushObject][12])
							{
								GameCanvas.objectTable[GameCanvas.pushObject][12] = 0;
								//推到终点时进入文字事件（方式7）
								if(GameCanvas.pushObject<13||GameCanvas.pushObject>19)
								{
									GameCanvas.loadText(2,GameCanvas.objectTable[GameCanvas.pushObject][14],0);
									GameCanvas.setCase(7);
								}
								GameCanvas.pushObject=-1;
							}
							break;
						}
						else
							GameCanvas.pushObject=-1;
					}
					if(Painter.getKeyState((byte)3)>=1)//水平往负方向移动
					{
						if(this.pose%5==0||this.pose%5==3||this.pose%5==4)
						{
							// A press from a sideways resting pose while facing left, with
							// runWindow below 5, goes straight to running. Otherwise the window
							// restarts. Example: press at update 0 (window 0, walk). The window
							// then counts 1..4, so release and press again within 4 updates of the
							// first press to run.
							if(!(this.pose==0||this.pose==3||this.pose==4)||runWindow>=5||!flags[0])
								runWindow=0;
							else//刚停下不久，直接奔跑
							{
								nextPose = 2;
								break;
							}
						}
						// Holding the key keeps a run going. Any other pose starts or keeps a
						// walk. Both set flags[0], the sideways facing.
						if(this.pose==2)//保持奔跑
						{
							nextPose = 2;
							flags[0] = true;
						}
						else
						{
							nextPose = 1;
							flags[0] = true;
						}
					}
					else if(Painter.getKeyState((byte)5)>=1)//水平往正方向移动
					{
						if(this.pose%5==0||this.pose%5==3||this.pose%5==4)
						{
							// This mirrors the key 3 branch: the quick second press must come
							// while flags[0] is false.
							if(!(this.pose==0||this.pose==3||this.pose==4)||runWindow>=5||flags[0])
								runWindow=0;
							else//刚停下不久，直接奔跑
							{
								nextPose = 2;
								break;
							}
						}
						if(this.pose==2)//保持奔跑
						{
							nextPose = 2;
							flags[0] = false;
						}
						else
						{
							nextPose = 1;
							flags[0] = false;
						}
					}
					else if(Painter.getKeyState((byte)2)>=1)//竖直往负方向移动
					{
						
						if(this.pose%5==0||this.pose%5==3||this.pose%5==4)
						{
							// Vertical rows carry their direction in the row itself, so no facing
							// flag is tested. For key 2 the resting poses are 10, 13 and 14, and
							// the run pose is 12.
							if(!(this.pose==10||this.pose==13||this.pose==14)||runWindow>=5)
								runWindow=0;
							else//刚停下不久，直接奔跑
							{
								nextPose = 12;
								break;
							}
						}
						if(this.pose==12)//保持奔跑
							nextPose = 12;
						else
							nextPose = 11;
					}
					else if(Painter.getKeyState((byte)6)>=1)//竖直往正方向移动
					{
						if(this.pose%5==0||this.pose%5==3||this.pose%5==4)
						{
							// For key 6 the resting poses are 5, 8 and 9, and the run pose is 7.
							if(!(this.pose==5||this.pose==8||this.pose==9)||runWindow>=5)
								runWindow=0;
							else//刚停下不久，直接奔跑
							{
								nextPose = 7;
								break;
							}
						}
						if(this.pose==7)//保持奔跑
							nextPose = 7;
						else
							nextPose = 6;
					}
					//原地不动时
					else
					{
						// With no key held, a push pose returns to its row's stand pose. Any other
						// pose uses its row's stand pose, or the hand or head pose while a cursor
						// is up.
						if(this.pose>15)
							nextPose = (this.pose-16)*5;
						else
						{
							nextPose = this.pose/5*5;
							if(GameCanvas.aimTool==1||GameCanvas.aimTool==2)//举手状态
							{
								if(GameCanvas.aimState!=0)
									nextPose = this.pose/5*5+3;
							}
							if(GameCanvas.aimTool==3)//举头状态
								if(GameCanvas.aimState!=0)
									nextPose = this.pose/5*5+4;
						}
						// Coming to rest in row 1 or 2 clears the sideways facing flag.
						if(nextPose/5>0)
						{
							flags[0]=false;
						}
					}
					
					break;
				case 15:
					// Pose 15 plays to its end and then returns to pose 0 with the cursor cleared.
					if(finished)
					{
						nextPose=0;
						GameCanvas.aimState = 0;
					}
					break;
			}
			// With no stamina, a run turns into a walk: 2 becomes 1, 7 becomes 6, 12 becomes 11. A
			// nextPose of -1 has remainder -1 in Java and is left alone.
			if(stamina==0&&nextPose%5==2&&nextPose<15)//体力为0，不能奔跑，恢复走路动作
				nextPose--;
			// While a cursor is active, any new pose is reduced to its row's stand pose. The step
			// below then raises hand or head again, so aiming never shows a walk or run.
			if(GameCanvas.aimState>0&&nextPose!=-1)//有光标时，恢复基本动作
			{
				if(nextPose>15)
					nextPose=(nextPose-16)*5;
				else if(nextPose<15)
					nextPose=nextPose/5*5;
			}
			if(nextPose%5==0&&GameCanvas.aimState!=0&&GameCanvas.aimTool!=0)
			{
				if(GameCanvas.aimTool==1||GameCanvas.aimTool==2)
				{
					nextPose+=3;//手举状态
				}
				else if(GameCanvas.aimTool==3)
					nextPose+=4;//头举状态
			}
			
			// The pose is replaced only when it changes. The same pose is restarted only after its
			// animation has finished.
			if(nextPose!=-1)
			{
				if(pose!=nextPose)
					setPose(nextPose,true);
				else if(finished)
					setPose(pose,true);
			}
		}
	}
	
	
	/**
	 * Scrolls the map for variant 0 after a move that went through. The screen is a cached room
	 * image of 16 px tiles. cameraX and cameraY are its top-left tile, starting at -1 in maps that
	 * scroll, and offsetX and offsetY shift it by less than a tile. While the map scrolls, the
	 * hero's step is undone so it stays in place on screen.
	 */
	private void scrollMap()//根据角色位置卷动地图
	{
		// Tiles sit 7 to a row in the tileset image, and tile id t (1 based) is drawn by placing
		// the whole image at minus ((t-1)%7)*16, ((t-1)/7)*16 under a 16×16 clip. Example: tile 10
		// places it 32 px left and 16 px up.
		int tilesetImage=0;//按房间选择瓦片图
		if(gridX==0&&gridY==1||gridX==1&&gridY==1||gridX==2&&gridY==7)
			tilesetImage=11;
		else if(gridX==0)
			tilesetImage=5;
		else if(gridX==3)
			tilesetImage=7;
		else
			tilesetImage=3;
		
		if(GameCanvas.mapWidth>11)
		{
			// The map scrolls right only once the hero is at pixel column 90 or beyond and moving
			// right.
			if(velX>0&&posX>>8>=90)
			{
				// cameraX runs from -1 to mapWidth-12. At the last screen only the leftover
				// sub-tile offset scrolls, and any overshoot below 0 is returned to the hero's
				// move.
				if(GameCanvas.cameraX==GameCanvas.mapWidth-12&&GameCanvas.offsetX>0)//已到最后一屏，只卷动剩余的偏移
				{
					// At the last screen, only the leftover offset scrolls. Below 0 it is clamped,
					// and the negative rest is added to the posX correction.
					GameCanvas.offsetX-=velX>>8;//根据移动速度滚动屏幕
					int overshoot = 0;
					if(GameCanvas.offsetX<0)
					{
						overshoot=GameCanvas.offsetX;//防止越界
						GameCanvas.offsetX=0;
					}
					posX-=velX + overshoot;
				}
				else if(GameCanvas.cameraX<GameCanvas.mapWidth-12)
				{
					// Example: offsetX -14 with a 3 px step gives -17, which is past one tile. The
					// image shifts one column and offsetX becomes -1.
					GameCanvas.offsetX-=velX>>8;//根据移动速度滚动屏幕
					if(GameCanvas.offsetX<-16)//滚动超过一格
					{
						Graphics g1 = Painter.roomImage.getGraphics();
						Graphics g2 = Painter.images[19].getGraphics();
						// Each strip is copied through buffer image 19 from column ii+1 to column
						// ii. Going from left to right means every column is read before it is
						// overwritten.
						for(int ii=0;ii<12;ii++)//借助缓冲图逐条左移画面
						{
							g2.drawImage(Painter.roomImage,(-1-ii)*16,0,0);
							g1.drawImage(Painter.images[19],ii*16,0,0);
						}
						for(int ii=0;ii<15;ii++)//重画最右边一列
						{
							// Only rows inside the map are redrawn. Each cell is clipped so the
							// tileset image paints just that cell.
							if(ii+GameCanvas.cameraY>=0&&ii+GameCanvas.cameraY<GameCanvas.mapHeight)
							{
								g1.setClip(12*16,ii*16,16,16);
								
								//地图边界以外涂黑
								if(GameCanvas.cameraX==GameCanvas.mapWidth - 12-1)
								{
									g1.setColor(0);
									g1.fillRect(12*16,ii*16,16,16);
								}
								else if(GameCanvas.grid[ii+GameCanvas.cameraY][GameCanvas.cameraX+12+1] == 0)//空瓦片填充底色
								{
									g1.setColor(0);
									// Rooms in column 3 fill empty tiles with a light colour
									// instead of black.
									if(gridX==3)
									g1.setColor(0x6CDFED);
									g1.fillRect(12*16,ii*16,16,16);
								}
								else
								{
									g1.drawImage(Painter.images[tilesetImage],12*16-(GameCanvas.grid[ii+GameCanvas.cameraY][GameCanvas.cameraX+12+1]-1)%7*16,ii*16-(GameCanvas.grid[ii+GameCanvas.cameraY][GameCanvas.cameraX+12+1]-1)/7*16,0);
									
								}
							}
						}
						GameCanvas.offsetX+=16;
						GameCanvas.cameraX++;
						// On reaching the last screen, the leftover offset is moved into posX (the
						// shift drops the sub-pixel part) and offsetX restarts at 0.
						if(GameCanvas.cameraX==GameCanvas.mapWidth-12)//到达最后一屏
						{
							posX = ((posX>>8)-GameCanvas.offsetX)<<8;//纠正英雄的位置
							GameCanvas.offsetX=0;
						}
						
						// Objects and targets are drawn again onto the room image after every tile
						// shift.
						GameCanvas.drawObjects(g1,0,0, 0);//重画临界点
						GameCanvas.drawTargets(g1);//重画目标点
					}
					// The hero's step is taken back so it keeps its screen spot. The companion is
					// shifted the same amount so it keeps its place on the map.
					posX-=velX;
					//移动队友的位置
					if(GameCanvas.companion!=null)
						GameCanvas.companion.posX -= velX;
				}
			}
			else if(velX<0&&posX>>8<90)
			{
				// Moving left, the map scrolls only with the hero left of pixel 90. cameraX -1 is
				// the first screen, where the offset is clamped at 0 from above.
				if(GameCanvas.cameraX==-1&&GameCanvas.offsetX<0)//已到第一屏，只卷动剩余的偏移
				{
					GameCanvas.offsetX-=velX>>8;//根据移动速度滚动屏幕
					int overshoot = 0;
					if(GameCanvas.offsetX>0)
					{
						overshoot=GameCanvas.offsetX;//防止越界
						GameCanvas.offsetX=0;
					}
					posX-=velX + overshoot;
				}
				else if(GameCanvas.cameraX>-1)
				{
					GameCanvas.offsetX-=velX>>8;//根据移动速度滚动屏幕
					if(GameCanvas.offsetX>16)
					{
						Graphics g1 = Painter.roomImage.getGraphics();
						Graphics g2 = Painter.images[19].getGraphics();
						// The copy runs from column 11 down to 0, each moved one column right, so
						// every source is read before it is written over.
						for(int ii=0;ii<12;ii++)//借助缓冲图逐条右移画面
						{
							g2.drawImage(Painter.roomImage,(ii-11)*16,0,0);
							g1.drawImage(Painter.images[19],(12-ii)*16,0,0);
						}
						for(int ii=0;ii<15;ii++)//重画最左边一列
						{
							if(ii+GameCanvas.cameraY>=0&&ii+GameCanvas.cameraY<GameCanvas.mapHeight)
							{
								g1.setClip(0,ii*16,16,16);
								
								//地图边界以外涂黑
								if(GameCanvas.cameraX==0)
								{
									g1.setColor(0);
									g1.fillRect(0,ii*16,16,16);
								}
								else if(GameCanvas.grid[ii+GameCanvas.cameraY][GameCanvas.cameraX-1] == 0)//空瓦片填充底色
								{
									g1.setColor(0);
									if(gridX==3)
									g1.setColor(0x6CDFED);
									g1.fillRect(0,ii*16,16,16);
								}
								else
								{
									g1.drawImage(Painter.images[tilesetImage],0-(GameCanvas.grid[ii+GameCanvas.cameraY][GameCanvas.cameraX-1]-1)%7*16,ii*16-(GameCanvas.grid[ii+GameCanvas.cameraY][GameCanvas.cameraX-1]-1)/7*16,0);
								}
							}
						}
						GameCanvas.offsetX-=16;
						GameCanvas.cameraX--;
						if(GameCanvas.cameraX==-1)
						{
							posX = ((posX>>8)-GameCanvas.offsetX)<<8;
							GameCanvas.offsetX=0;
						}
						
						GameCanvas.drawObjects(g1,0,0, 0);//重画临界点
						GameCanvas.drawTargets(g1);//重画目标点
					}
					posX-=velX;
					//移动队友的位置
					if(GameCanvas.companion!=null)
						GameCanvas.companion.posX -= velX;
				}
			}
		}
		
		if(GameCanvas.mapHeight>13)
		{
			// Vertical scrolling mirrors the horizontal case. It uses 14 row strips through buffer
			// image 20, keeps the hero near pixel row 126, and lets cameraY run from -1 to
			// mapHeight-14.
			if(velY>0&&posY>>8>=126)
			{
				if(GameCanvas.cameraY==GameCanvas.mapHeight-14&&GameCanvas.offsetY>0)//已到最后一屏，只卷动剩余的偏移
				{
					GameCanvas.offsetY-=velY>>8;//根据移动速度滚动屏幕
					int overshoot = 0;
					if(GameCanvas.offsetY<0)
					{
						overshoot=GameCanvas.offsetY;//防止越界
						GameCanvas.offsetY=0;
					}
					posY-=velY + overshoot;
				}
				else if(GameCanvas.cameraY<GameCanvas.mapHeight-14)
				{
					GameCanvas.offsetY-=velY>>8;//根据移动速度滚动屏幕
					if(GameCanvas.offsetY<-16)//滚动超过一格
					{
						Graphics g1 = Painter.roomImage.getGraphics();
						Graphics g2 = Painter.images[20].getGraphics();
						for(int ii=0;ii<14;ii++)//借助缓冲图逐条上移画面
						{
							g2.drawImage(Painter.roomImage,0,(-1-ii)*16,0);
							g1.drawImage(Painter.images[20],0,ii*16,0);
						}
						for(int ii=0;ii<13;ii++)//重画最下边一行
						{
							if(ii+GameCanvas.cameraX>=0&&ii+GameCanvas.cameraX<GameCanvas.mapWidth)
							{
								g1.setClip(ii*16,14*16,16,16);
								
								//地图边界以外涂黑
								if(GameCanvas.cameraY==GameCanvas.mapHeight - 15)
								{
									g1.setColor(0);
									g1.fillRect(ii*16,14*16,16,16);
								}
								else if(GameCanvas.grid[GameCanvas.cameraY+15][ii+GameCanvas.cameraX] == 0)//空瓦片填充底色
								{
									g1.setColor(0);
									if(gridX==3)
									g1.setColor(0x6CDFED);
									g1.fillRect(ii*16,14*16,16,16);
								}
								else
									g1.drawImage(Painter.images[tilesetImage],ii*16-(GameCanvas.grid[GameCanvas.cameraY+15][ii+GameCanvas.cameraX]-1)%7*16,14*16-(GameCanvas.grid[GameCanvas.cameraY+15][ii+GameCanvas.cameraX]-1)/7*16,0);
							}
						}
						GameCanvas.offsetY+=16;
						GameCanvas.cameraY++;
						if(GameCanvas.cameraY==GameCanvas.mapHeight-14)//到达最后一屏
						{
							posY = ((posY>>8)-GameCanvas.offsetY)<<8;//纠正英雄的位置
							GameCanvas.offsetY=0;
						}
						
						GameCanvas.drawObjects(g1,0,0, 0);//重画临界点
						GameCanvas.drawTargets(g1);//重画目标点
					}
					posY-=velY;
					//移动队友的位置
					if(GameCanvas.companion!=null)
						GameCanvas.companion.posY -= velY;
				}
			}
			else if(velY<0&&posY>>8<126)
			{
				if(GameCanvas.cameraY==-1&&GameCanvas.offsetY<0)//已到第一屏，只卷动剩余的偏移
				{
					GameCanvas.offsetY-=velY>>8;//根据移动速度滚动屏幕
					int overshoot = 0;
					if(GameCanvas.offsetY>0)
					{
						overshoot=GameCanvas.offsetY;//防止越界
						GameCanvas.offsetY=0;
					}
					posY-=velY + overshoot;
				}
				else if(GameCanvas.cameraY>-1)
				{
					GameCanvas.offsetY-=velY>>8;//根据移动速度滚动屏幕
					if(GameCanvas.offsetY>16)
					{
						Graphics g1 = Painter.roomImage.getGraphics();
						Graphics g2 = Painter.images[20].getGraphics();
						for(int ii=0;ii<14;ii++)//借助缓冲图逐条下移画面
						{
							// Rows are moved down one tile, starting from the bottom source row,
							// so no row is overwritten before it is copied.
							g2.drawImage(Painter.roomImage,0,(ii-13)*16,0);
							g1.drawImage(Painter.images[20],0,(14-ii)*16,0);
						}
						for(int ii=0;ii<13;ii++)//重画最上边一行
						{
							if(ii+GameCanvas.cameraX>=0&&ii+GameCanvas.cameraX<GameCanvas.mapWidth)
							{
								g1.setClip(ii*16,0,16,16);
								
								//地图边界以外涂黑
								if(GameCanvas.cameraY==0)
								{
									g1.setColor(0);
									g1.fillRect(ii*16,0,16,16);
								}
								else if(GameCanvas.grid[GameCanvas.cameraY -1][ii+GameCanvas.cameraX] == 0)//空瓦片填充底色
								{
									g1.setColor(0);
									if(gridX==3)
									g1.setColor(0x6CDFED);
									g1.fillRect(ii*16,0,16,16);
								}
								else
									g1.drawImage(Painter.images[tilesetImage],ii*16-(GameCanvas.grid[GameCanvas.cameraY -1][ii+GameCanvas.cameraX]-1)%7*16,0-(GameCanvas.grid[GameCanvas.cameraY -1][ii+GameCanvas.cameraX]-1)/7*16,0);
							}
						}
						GameCanvas.offsetY-=16;
						GameCanvas.cameraY--;
						if(GameCanvas.cameraY==-1)
						{
							posY = ((posY>>8)-GameCanvas.offsetY)<<8;
							GameCanvas.offsetY=0;
						}

						
						GameCanvas.drawObjects(g1,0,0, 0);//重画临界点
						GameCanvas.drawTargets(g1);//重画目标点
					}
					//移动英雄的位置
					posY-=velY;
					//移动队友的位置
					if(GameCanvas.companion!=null)
						GameCanvas.companion.posY -= velY;
				}
			}
		}
		
		//gridX为3的房间额外画一条竖线
		if(gridX==3)
		{
			// Rooms in column 3 get a 3 px brown stripe at map column 11 from row 9. It is redrawn
			// on every call, positioned by the camera and clipped to the 11×13-tile area.
			Graphics g1 = Painter.roomImage.getGraphics();
			g1.setClip(0,0,11*16,13*16);
			g1.setColor(0x6D532D);
			g1.fillRect(11*16-2-(GameCanvas.cameraX+1)*16,9*16-(GameCanvas.cameraY+1)*16,3,10*16+2);
		}
	}//滚动屏幕
	
	/**
	 * exitMask is a bit set of allowed exits: 8 top, 4 bottom, 2 left, 1 right. Bits arm within
	 * 8 px of an edge, before the hero reaches the teleport line at 74/200/10/166. Each bit is
	 * added only once.
	 */
	public void updateExitMask()//根据角色位置记录可传送的边界方向
	{
		// Bits are armed only while findTrigger finds a door at the hero's tile. Example: near the
		// top-left corner the mask becomes 8+2 = 10, read back as 10/8 = 1 (top) and 10%4/2 = 1
		// (left).
		if(findTrigger()>=0)//附近有触发器
		{
			if((posY>>8)<=82)
			{
				if(GameCanvas.exitMask/8==0)
					GameCanvas.exitMask+=8;
			}
			else if((posY>>8)>=192)
			{
				if(GameCanvas.exitMask%8/4==0)
					GameCanvas.exitMask+=4;
			}
			if((posX>>8)<=18)
			{
				if(GameCanvas.exitMask%4/2==0)
					GameCanvas.exitMask+=2;
			}
			else if((posX>>8)>=158)
			{
				if(GameCanvas.exitMask%2==0)
					GameCanvas.exitMask+=1;
			}
		}
	}
	
	/**
	 * A room change happens when a direction key is held, that edge's bit is armed, and the hero
	 * is at the matching clamp line from update(). findTrigger is run again to get the target
	 * door, which goes to enterRoom with -1.
	 */
	public void checkTriggers()//在地图边界移动时传送
	{
		//在地图边界，而且按下该方向的按键时，就进行传送
		if((Painter.getKeyState((byte)2)>=1&&GameCanvas.exitMask/8==1&&(posY>>8)<=74)||
				(Painter.getKeyState((byte)6)>=1&&GameCanvas.exitMask%8/4==1&&(posY>>8)>=200)||
				(Painter.getKeyState((byte)3)>=1&&GameCanvas.exitMask%4/2==1&&(posX>>8)<=10)||
				(Painter.getKeyState((byte)5)>=1&&GameCanvas.exitMask%2==1&&(posX>>8)>=166))
		{
			byte index = findTrigger();
			if(index>=0)//找到了
			{
				GameCanvas.enterRoom(index,-1);
			}
		}
	}
	
	/**
	 * Returns column 2 of the first doorTable row for this room whose tile box (columns 4..7)
	 * holds the hero's feet. Column 11 limits use to companion control (1) or main-hero control
	 * (0). A room with no match gives -1.
	 */
	public byte findTrigger()//查找角色所在位置的触发器，返回目标编号
	{
		for(int ii = 0;ii<GameCanvas.doorTable.length;ii++)
		{
			if(GameCanvas.doorTable[ii][0]==gridX&&//本房间
					GameCanvas.doorTable[ii][1]==gridY)
			{
				int camCol = GameCanvas.cameraX;
				int camRow = GameCanvas.cameraY;
				// Scrolling maps start the camera at -1, so one is added to get map tile indexes.
				if(GameCanvas.mapWidth > 11)
					camCol++;
				if(GameCanvas.mapHeight > 13)
					camRow++;
				
				int footOffsetY=-1;
				if(gridX==1&&gridY==1)
					footOffsetY=8;
				
				// The foot span is from 6 px left to 2 px right of the pixel column, narrower for
				// variant 1. Example: pixel 100, offsetX -4 and camCol 2 give a left tile of
				// (100+4-6)/16+2 = 8.
				int footLeft = -6;
				int footRight = 2;
				if(variant==1)
				{
					footLeft=-4;
					footRight=0;
				}
				if(((posX>>8)-GameCanvas.offsetX+footLeft)/16+camCol>=GameCanvas.doorTable[ii][4]&&
						((posX>>8)-GameCanvas.offsetX+footRight)/16+camCol<=GameCanvas.doorTable[ii][5]&&
						(((posY>>8)-GameCanvas.offsetY+footOffsetY)/16+camRow)>=GameCanvas.doorTable[ii][6]&&
						(((posY>>8)-GameCanvas.offsetY+footOffsetY)/16+camRow)<=GameCanvas.doorTable[ii][7]&&
						((GameCanvas.doorTable[ii][11]==1&&GameCanvas.controlledHero>0)||(GameCanvas.doorTable[ii][11]==0&&GameCanvas.controlledHero==0)))
					return (byte)GameCanvas.doorTable[ii][2];
			}
		}
		return -1;
	}

	public boolean isBlocked()
	{
		// While a redraw is pending, no collision is tested and the method returns false.
		if(!GameCanvas.needsRedraw)
		{
			int probeOffsetX=0;
			int probeOffsetY=0;
			if(variant==0)//(0号)英雄按朝向修正检测点
			{
				// Variant 0 probes 7 px ahead when facing sideways, and 3 px higher in row 2. The
				// probe row is 4 px above posY.
				if(pose/5==0)
				{
					if(flags[0])
						probeOffsetX=-7;
					else
						probeOffsetX=7;
				}
				if(pose/5==2)
				{
					probeOffsetY=-3;
				}
			}
			//角色脚下所在的格子
			int tileCol = ((posX>>8)-GameCanvas.offsetX+probeOffsetX)/16+GameCanvas.cameraX;
			int tileRow = ((posY>>8)-4-GameCanvas.offsetY+probeOffsetY)/16+GameCanvas.cameraY;
			if(GameCanvas.mapWidth > 11)
				tileCol++;
			if(GameCanvas.mapHeight > 13)
				tileRow++;
			
			//特定房间中不可进入的区域
			if(gridX==3&&gridY==0&&tileRow>=8&&tileRow<=19&&tileCol==9)
				return true;
			if(gridX==0&&gridY==3&&tileRow>9&&tileCol>=23&&tileCol<=24)
				return true;
			if(gridX==1&&gridY==4&&tileRow>9&&tileCol>=30&&tileCol<=31)
				return true;
			if(gridX==2&&gridY==4&&tileRow>9&&tileCol>=16&&tileCol<=17)
				return true;
			if(gridX==0&&gridY==0&&tileRow>9&&tileCol==10)
				return true;
			if(gridX==1&&gridY==7&&tileRow>9&&tileCol<2)
				return true;
			if(gridX==2&&gridY==8&&tileRow>9&&tileCol<1)
				return true;

			//按瓦片编号判定阻挡
			int tileId = GameCanvas.grid[tileRow][tileCol];
			// Each room column has its own tileset, so the blocking tile ids differ by gridX. Tile
			// 0 (empty) blocks in all three lists.
			if(gridX==0&&(
					(tileId>=24&&tileId<=25)||
					(tileId>=31&&tileId<=32)||
					(tileId>=43&&tileId<=44)||
					(tileId==63)||
					(tileId>=70&&tileId<=72)||
					(tileId>=77&&tileId<=92)||
					tileId==0
					))
				return true;
			if((gridX==1||gridX==2)&&(
					(tileId>=47&&tileId<=48)||
					(tileId>=54&&tileId<=55)||
					(tileId>=61&&tileId<=62)||
					(tileId>=68&&tileId<=70)||
					(tileId>=75&&tileId<=76)||
					(tileId>=82&&tileId<=91)||
					(tileId>=94&&tileId<=98)||
					(tileId>=101&&tileId<=105)||
					(tileId>=113&&tileId<=117)||
					tileId==0
					))
				return true;
			if(gridX==3&&(
					(tileId>=3&&tileId<=16)||
					(tileId>=18&&tileId<=19)||
					(tileId>=25&&tileId<=26)||
					(tileId>=32&&tileId<=33)||
					(tileId>=39&&tileId<=40)||
					(tileId>=46&&tileId<=47)||
					tileId==0
					))
				return true;
			// With companion 1 in control, rooms (0,1), (1,1) and (2,7) allow only tile 7.
			if(GameCanvas.controlledHero==1&&(gridX==0&&gridY==1||gridX==1&&gridY==1||gridX==2&&gridY==7)&&tileId!=7)
				return true;
			
			//临界点阻挡判定
			for(int ii=0;ii<GameCanvas.objectTable.length;ii++)
				if(GameCanvas.objectTable[ii][1]==gridX&&GameCanvas.objectTable[ii][2]==gridY)//本临界点属于当前房间
				{
					// Only hotspots in this room whose sprite has the block attribute (spriteRects
					// column 6 equal to 1) are tested. Columns 4 and 5 give the sprite's width and
					// height.
					int spriteId = GameCanvas.objectTable[ii][0];
					// Only sprite ids 0..80 index spriteRects. -1 marks a picked-up item.
					if(spriteId>=0&&spriteId<=80)
						if(GameCanvas.spriteRects[spriteId][6] == 1)//本临界点有阻碍属性
						{
							// The hotspot's pixel origin is its tile (columns 3 and 4) less the
							// camera, times 16, plus its pixel offset (columns 5 and 6).
							int objectX=(GameCanvas.objectTable[ii][3]-GameCanvas.cameraX)*16+GameCanvas.objectTable[ii][5];
							int objectY=(GameCanvas.objectTable[ii][4]-GameCanvas.cameraY)*16+GameCanvas.objectTable[ii][6];
							if(GameCanvas.mapWidth > 11)
								objectX=(GameCanvas.objectTable[ii][3]-GameCanvas.cameraX-1)*16+GameCanvas.objectTable[ii][5]+GameCanvas.offsetX;
							if(GameCanvas.mapHeight > 13)
								objectY=(GameCanvas.objectTable[ii][4]-GameCanvas.cameraY-1)*16+GameCanvas.objectTable[ii][6]+GameCanvas.offsetY;
							
							// aboveY1 is added to the top edge, so the blocking band starts that
							// far below the sprite's top. Example: for sprite 17 the hero can
							// overlap the upper 44 px. The band also extends 5 px past each side
							// and downY1 px below the bottom.
							int downY1=5;
							int aboveY1=4;
							int leftX1=0;
							int rightX1=0;
							//部分临界点的阻挡区域偏移
							if(spriteId==17||spriteId==25)
								aboveY1=44;
							if(spriteId==6)
								aboveY1=24;
							if(spriteId==36||spriteId==16)
							{
								aboveY1=36;
								downY1=40;
							}
							if(spriteId==37)
							{
								aboveY1=38;
								leftX1=6;
								rightX1=-1;
							}
							
							//角色位于临界点的阻挡区域内，不允许前进
							if((posX>>8)>=objectX-5+leftX1&&
									(posX>>8)<=objectX+GameCanvas.spriteRects[spriteId][4]+5+rightX1&&
									(posY>>8)>=objectY+aboveY1&&
									(posY>>8)<=objectY+GameCanvas.spriteRects[spriteId][5]+downY1)
								return true;
						}
				}	
		}
		
		return false;
	}//结束

	/**
	 * Clears focusIndex, then keeps only the first hotspot in range whose facing rule passes.
	 * focusIconStep drops to 0 only when no hotspot is in range.
	 */
	public void checkInteraction()//设置角色所在位置可以互动的临界点
	{
			// Focus is rebuilt from scratch on every call, so leaving a zone drops it at once.
			GameCanvas.focusIndex=-1;
			//检查是否在临界点互动事件范围
			for(int ii = 0; ii <GameCanvas.objectTable.length;ii++)
			{
				// Hotspots with event 0 in column 12 are skipped, which covers picked-up items and
				// finished pushes.
				if(GameCanvas.objectTable[ii][1]==gridX&&GameCanvas.objectTable[ii][2]==gridY&&GameCanvas.objectTable[ii][12]!=0)//在本房间，而且有事件
				{
					// The trigger zone starts at the hotspot origin plus columns 7 and 9, and has
					// width and height from columns 8 and 10.
					int zoneX=(GameCanvas.objectTable[ii][3]-GameCanvas.cameraX)*16+GameCanvas.objectTable[ii][5]+GameCanvas.offsetX+GameCanvas.objectTable[ii][7];
					int zoneY=(GameCanvas.objectTable[ii][4]-GameCanvas.cameraY)*16+GameCanvas.objectTable[ii][6]+GameCanvas.offsetY+GameCanvas.objectTable[ii][9];
					if(GameCanvas.mapWidth > 11)
						zoneX=(GameCanvas.objectTable[ii][3]-GameCanvas.cameraX-1)*16+GameCanvas.objectTable[ii][5]+GameCanvas.offsetX+GameCanvas.objectTable[ii][7];
					if(GameCanvas.mapHeight > 13)
						zoneY=(GameCanvas.objectTable[ii][4]-GameCanvas.cameraY-1)*16+GameCanvas.objectTable[ii][6]+GameCanvas.offsetY+GameCanvas.objectTable[ii][9];
					
					if((posX>>8)>=zoneX&&
					(posX>>8)<=zoneX+GameCanvas.objectTable[ii][8]&&
					(posY>>8)>=zoneY&&
					(posY>>8)<=zoneY+GameCanvas.objectTable[ii][10])
					{
						//判定条件
						boolean canTrigger = false;
						// Column 13 is the trigger rule. 7 lets any hero trigger, 6 only
						// companions, and every other value only variant 0 with the required
						// facing.
						if(GameCanvas.objectTable[ii][13]>=0)
						{
							if(GameCanvas.objectTable[ii][13] == 7)//任何角色都可触发
							{
								canTrigger = true;
							}
							else if(GameCanvas.objectTable[ii][13] == 6)//仅队友可触发
							{
								if(variant>0)
									canTrigger = true;
							}
							else if(variant==0)//(0号)角色按朝向触发
							{
								if(GameCanvas.objectTable[ii][13] == 10)//向左推动
								{
									// Push types 10 to 13 also store the hotspot in pushObject as
									// soon as the facing matches, even when the enemy check below
									// then withholds focus.
									if(pose/5==0&&flags[0])
									{
										canTrigger = true;
										GameCanvas.pushObject=ii;
									}
								}
								else if(GameCanvas.objectTable[ii][13] == 11)//向右推动
								{
									if(pose/5==0&&!flags[0])
									{
										canTrigger = true;
										GameCanvas.pushObject=ii;
									}
								}
								else if(GameCanvas.objectTable[ii][13] == 12)
								{
									if(pose/5==2)
									{
										canTrigger = true;
										GameCanvas.pushObject=ii;
									}
								}
								else if(GameCanvas.objectTable[ii][13] == 13)
								{
									if(pose/5==1)
									{
										canTrigger = true;
										GameCanvas.pushObject=ii;
									}
								}
								else if(GameCanvas.objectTable[ii][13] == 0)//朝左时触发
								{
									if(pose/5==0&&flags[0])
										canTrigger = true;
								}
								else if(GameCanvas.objectTable[ii][13] == 1)//朝右时触发
								{
									if(pose/5==0&&!flags[0])
										canTrigger = true;
								}
								else if(GameCanvas.objectTable[ii][13] == 2)
								{
									if(pose/5==2)
										canTrigger = true;
								}
								else if(GameCanvas.objectTable[ii][13] == 3)
								{
									if(pose/5==1)
										canTrigger = true;
								}
								else if(GameCanvas.objectTable[ii][13] == 5)//所有方向都能触发
								{
									canTrigger = true;
								}
								else if(GameCanvas.objectTable[ii][13] == 4)//需从区域的另一半朝中心方向触发
								{
									// Type 4 needs the hero in the far half of the zone, facing
									// its centre. Example: a zone at x 100 with width 40 triggers
									// when facing left only from pixel column 120 or beyond.
									if((pose/5==0&&flags[0]&&(posX>>8)>=zoneX+GameCanvas.objectTable[ii][8]/2)||
										(pose/5==0&&!flags[0]&&(posX>>8)<zoneX+GameCanvas.objectTable[ii][8]/2)||
										(pose/5==2&&(posY>>8)>=zoneY+GameCanvas.objectTable[ii][10]/2)||
										(pose/5==1&&(posY>>8)<zoneY+GameCanvas.objectTable[ii][10]/2))
										canTrigger = true;
								}
							}
						}
						
						if(canTrigger)
						{
							//场上有冷却中的敌人时不能触发
							boolean noAlertedEnemy = true;
							// While any enemy has cooldown above 0, focus is withheld, except for
							// hotspots 167 to 169, which update() handles.
							for(int enemyIdx = 0;enemyIdx<GameCanvas.enemyCount;enemyIdx++)
							{
								if(GameCanvas.enemies[enemyIdx]!=null&&GameCanvas.enemies[enemyIdx].cooldown>0)
								{
									noAlertedEnemy=false;
									break;
								}
							}
							if(noAlertedEnemy||ii==167||ii==168||ii==169)
							{
								GameCanvas.focusIndex=ii;
								// A focusIconStep above 1 is left unchanged.
								if(GameCanvas.focusIconStep==0)
									GameCanvas.focusIconStep=1;
							}
							// The search ends at the first hotspot whose rule passes, whether or
							// not focus was granted.
							return;
						}	
					}
				}	
			}
			
			//不在任何临界点上
			GameCanvas.focusIconStep=0;
	}

	//处理互动菜单中的按键（type：0选择物品，1选择互动方式，2执行选定的方式）
	public void handleSelection(int type ) {
		// itemScroll is the first visible inventory row, and four rows are shown. Example: hoverIndex 4
		// with itemScroll 0 scrolls to itemScroll 1.
		if(type == 0)//选择物品
		{
			//根据上下按键，调整光标。
			if(Painter.getKeyState((byte)2) == 1)
			{
				// Example: hoverIndex 3 with itemScroll 3 moves to 2, and the list scrolls up to
				// 2.
				if(GameCanvas.hoverIndex > 0)
				{
					GameCanvas.hoverIndex--;
				}
				//光标超出显示范围顶部时向上滚动
				if(GameCanvas.itemScroll > 0&&GameCanvas.itemScroll>GameCanvas.hoverIndex)
					GameCanvas.itemScroll--;
			}
			if(Painter.getKeyState((byte)6) == 1)
			{
				// inventory is packed from the front, and the first -1 ends the list.
				if(GameCanvas.hoverIndex < GameCanvas.inventory.length-1&&
						GameCanvas.inventory[GameCanvas.hoverIndex+1] >= 0)
				{
					GameCanvas.hoverIndex++;
				}
				//光标超出显示范围底部时向下滚动
				if(GameCanvas.itemScroll < GameCanvas.hoverIndex - 3)
				{
					GameCanvas.itemScroll++;
				}
			}
		}
		else if(type == 1)//选择互动方式
		{
			//根据左右按键，调整光标。
			if(Painter.getKeyState((byte)3) == 1)
			{
				// Left or right in the combine stage first returns to the action stage at action 0
				// with the cursor back on the selected item. Then the step is applied, so left
				// lands on action 3 and right on action 1.
				if(GameCanvas.itemMenuStage==2)
				{
					GameCanvas.itemMenuStage=1;
					GameCanvas.itemAction=0;
					GameCanvas.hoverIndex=GameCanvas.selectedSlot;
				}
				GameCanvas.itemAction--;
				if(GameCanvas.itemAction<0)
					GameCanvas.itemAction=3;
			}
			if(Painter.getKeyState((byte)5) == 1)
			{
				if(GameCanvas.itemMenuStage==2)
				{
					GameCanvas.itemMenuStage=1;
					GameCanvas.itemAction=0;
					GameCanvas.hoverIndex=GameCanvas.selectedSlot;
				}
				GameCanvas.itemAction++;
				if(GameCanvas.itemAction>3)
					GameCanvas.itemAction=0;
			}
		}
		else if(type == 2){
			if(Painter.getKeyState((byte)4) == 1)//执行选定的互动方式
			{
				if(GameCanvas.itemAction == 0)//使用物品
				{
					// Item 23 works only while strength is below 200. Each use takes one pill and
					// lowers strengthDrain by 100, the item is removed when pillCount reaches 0,
					// and the menu closes.
					if(GameCanvas.inventory[GameCanvas.selectedSlot]==23)
					{
						if(strength<200)
						{
							GameCanvas.pillCount--;
							if(GameCanvas.pillCount==0)
								GameCanvas.removeItem(23);
							GameCanvas.strengthDrain-=100;
							GameCanvas.moveCount = -5;
						}
						else
						{
							GameCanvas.failMessage = 6;
						}
							
					}
					else if(GameCanvas.inventory[GameCanvas.selectedSlot]==11)
					{
						// Items 11, 13 and 22 toggle aimTool 1, 2 and 3. Picking one replaces
						// whichever other tool was on.
						if(GameCanvas.aimTool==1)
							GameCanvas.aimTool=0;
						else
							GameCanvas.aimTool=1;
					}
					else if(GameCanvas.inventory[GameCanvas.selectedSlot]==13)
					{
						if(GameCanvas.aimTool==2)
							GameCanvas.aimTool=0;
						else
							GameCanvas.aimTool=2;
					}
					else if(GameCanvas.inventory[GameCanvas.selectedSlot]==22)
					{
						if(GameCanvas.aimTool==3)
							GameCanvas.aimTool=0;
						else
							GameCanvas.aimTool=3;
					}
					else if(GameCanvas.inventory[GameCanvas.selectedSlot]==51)
					{
						// During a battle, item 51 ends it by resetting currentCase and asking for
						// a redraw, except in room (0,4), which shows hint 5. Outside a battle it
						// goes to applyItem with no target.
						if(GameCanvas.battleActive)
						{
							if(gridX==0&&gridY==4)
							{
								GameCanvas.failMessage = 5;
							}
							else
							{
								GameCanvas.battleActive = false;
								GameCanvas.currentCase = 0;
								GameCanvas.needsRedraw = true;
							}
						}
						else if(!GameCanvas.applyItem(GameCanvas.inventory[GameCanvas.selectedSlot], -1))
						{
							GameCanvas.failMessage = 4;
						}
					}
					else if(!GameCanvas.applyItem(GameCanvas.inventory[GameCanvas.selectedSlot], -1))
					{
						// 使用物品没有成功，显示提示
						GameCanvas.failMessage = 0;
					}
				}
				else if(GameCanvas.itemAction == 1&&GameCanvas.itemMenuStage!=3)//查看物品说明
				{
					// Shows the item description from text group 2 in examine mode 1. The stage
					// test stops a press inside the examine stage from loading it again.
					GameCanvas.itemMenuStage=3;
					GameCanvas.loadText(2, GameCanvas.inventory[GameCanvas.selectedSlot], 1);
					GameCanvas.moveCount = 21;
				}
				else if(GameCanvas.itemAction == 2&&GameCanvas.itemMenuStage!=2)	//与另一个物品组合
				{
					GameCanvas.itemMenuStage=2;
					// A -1 in slot 1 means only one item is held. Otherwise the target cursor
					// starts on the next item, or on the previous one when the next slot is empty
					// or missing. Example: selected slot 2 with slot 3 empty gives hover 1.
					if(GameCanvas.inventory[1]==-1)
						GameCanvas.failMessage = 2;//只有一个物品，显示提示
					else//光标默认放在相邻的物品上
					{
						if(GameCanvas.selectedSlot<GameCanvas.inventory.length-1)
						{
							if(GameCanvas.inventory[GameCanvas.selectedSlot+1]>=0)
								GameCanvas.hoverIndex=GameCanvas.selectedSlot+1;
							else
								GameCanvas.hoverIndex=GameCanvas.selectedSlot-1;
						}
						else
							GameCanvas.hoverIndex=GameCanvas.selectedSlot-1;
	
						//光标超出显示范围顶部时向上滚动
						if(GameCanvas.itemScroll > 0&&GameCanvas.itemScroll>GameCanvas.hoverIndex)
							GameCanvas.itemScroll--;
						//光标超出显示范围底部时向下滚动
						if(GameCanvas.itemScroll < GameCanvas.hoverIndex - 3)
						{
							GameCanvas.itemScroll++;
						}
							
					}
				}
				else if(GameCanvas.itemAction == 3)	//离开，回到选择物品的状态
				{
					// Leaving returns to item choice, with moveCount 11 as on the way in.
					GameCanvas.itemMenuStage=0;
					GameCanvas.selectedSlot=-1;
					GameCanvas.moveCount = 11;
				}
			}
			
		}
	}//处理菜单选择功能结束
	
	/**
	 * Key handling for a companion while any companion is in control. It handles the hand-back to
	 * variant 0, hotspot events and the received-item notice, then picks a walk or stand pose.
	 */
	public void handleCompanionInput() {
		int pose = this.pose;
		int nextPose = -1;
		
		//与0号英雄在同一房间时按0号键，切回0号英雄
		if(Painter.getKeyState((byte)0)==1&&gridX==GameCanvas.player.gridX&&gridY==GameCanvas.player.gridY)
		{
			// Control returns to variant 0 only when this companion is in the same room as the
			// player. A non-negative stamina is shown once as a received item and then reset to
			// -1.
			GameCanvas.controlledHero = 0;
			if(stamina >= 0)
			{
				GameCanvas.gainedItem=stamina;
				GameCanvas.setCase(4);
				stamina=-1;
			}
		}
		if(GameCanvas.focusIndex>=0&&GameCanvas.currentCase==0&&GameCanvas.moveCount==0)
		{
			if(Painter.getKeyState((byte)4)==1)//中心键触发临界点事件
			{
				// Unlike variant 0, a companion enters the case in column 12 directly, with no
				// text loading and no exclusion of hotspots 13 to 19. Every pickups row for the
				// hotspot is applied.
				GameCanvas.setCase(GameCanvas.objectTable[GameCanvas.focusIndex][12]);
				
				//拾取道具
				for(int ii = 0;ii<GameCanvas.pickups.length;ii++)
					if(GameCanvas.focusIndex==GameCanvas.pickups[ii][0])
					{
						GameCanvas.objectTable[GameCanvas.focusIndex][12]=0;
						GameCanvas.objectTable[GameCanvas.focusIndex][0]=-1;
						GameCanvas.gainedItem=GameCanvas.pickups[ii][1];
						if(GameCanvas.gainedItem==14)
						{//同时关闭151-153号临界点
							GameCanvas.objectTable[151][12]=0;
							GameCanvas.objectTable[152][12]=0;
							GameCanvas.objectTable[153][12]=0;
						}
					}
			}
		}
		else if(GameCanvas.currentCase==4)
		{
			if(Painter.getKeyState((byte)4)==1)//确认选择，执行指令
			{
				GameCanvas.moveCount = -5;
				GameCanvas.receiveItem();
			}
		}	
		
		//队友的移动
		if(Painter.getKeyState((byte)3)>=1)//水平往负方向移动
		{
			// Companion poses are paired stand/walk: 0/1 sideways, 2/3 for key 6 and 4/5 for key
			// 2.
			nextPose = 1;
			flags[0] = true;
		}
		else if(Painter.getKeyState((byte)5)>=1)//水平往正方向移动
		{
			nextPose = 1;
			flags[0] = false;
		}
		else if(Painter.getKeyState((byte)2)>=1)//竖直往负方向移动
		{
			nextPose = 5;
		}
		else if(Painter.getKeyState((byte)6)>=1)//竖直往正方向移动
		{
			nextPose = 3;
		}
		else//原地不动时，恢复站立动作
		{
			// With no key held, an odd (walking) pose drops to its stand pose, for example 3
			// becomes 2 or 9 becomes 8.
			if(pose%2==1)
				nextPose = pose-1;
		}
		//位于屏幕下部时使用另一组动作
		if(((posY>>8>175&&GameCanvas.mapHeight==13)||(GameCanvas.mapHeight>13&&(posY>>8>175+(GameCanvas.mapHeight - 14-GameCanvas.cameraY)*16+GameCanvas.offsetY)))&&nextPose<6&&nextPose!=-1&&!(gridX==1&&gridY==1))
			nextPose+=6;
		else if(posY>>8<=175&&nextPose>=6)
			nextPose-=6;
		if(nextPose!=-1)
		{
			if(pose!=nextPose)
				setPose(nextPose,true);
			else if(finished)//动画播放结束才重新播放
				setPose(pose,true);
		}
	}
	
	public void followTarget()//跟随0号英雄
	{
		int pose = this.pose;
		int nextPose = -1;
		int goalX = 0;
		int goalY = 0;
		boolean moveHorizontally = true;//本次是否水平移动

		//根据0号英雄的朝向计算跟随的目标位置
		if(GameCanvas.player.pose/5==0&&GameCanvas.player.pose<15||GameCanvas.player.pose-16==0&&GameCanvas.player.pose>15)
		{
			// The goal is 18 px on the side away from the player's sideways facing (right of a
			// player facing left) and 2 px higher.
			if(GameCanvas.player.flags[0])
				goalX = (GameCanvas.player.posX>>8)+18;
			else
				goalX = (GameCanvas.player.posX>>8)-18;
			goalY = (GameCanvas.player.posY>>8)-2;
			
		}
		else if(GameCanvas.player.pose/5==1&&GameCanvas.player.pose<15||GameCanvas.player.pose-16==1&&GameCanvas.player.pose>15)
		{
			goalX = (GameCanvas.player.posX>>8)+5;
			goalY = (GameCanvas.player.posY>>8)-15;
		}
		else if(GameCanvas.player.pose/5==2&&GameCanvas.player.pose<15||GameCanvas.player.pose-16==2&&GameCanvas.player.pose>15)
		{
			goalX = (GameCanvas.player.posX>>8)-5;
			goalY = (GameCanvas.player.posY>>8)+10;
		}

		// Horizontal alignment comes first. The vertical step is taken only once the columns
		// match, or after a stall.
		if((posX>>8)==goalX)//X已对齐
			moveHorizontally=false;
		if(slideCount>2)//水平方向停滞多次后，改为竖直移动
			moveHorizontally=false;
		
		// Example: a blocked follower counts 1, 2 and 3 over three stalled updates. The fourth
		// update steps vertically, which resets the count to 0, so the next update tries
		// horizontally again.
		if((posX>>8)==prevCol&&moveHorizontally)//水平方向没有移动，计数
			slideCount++;
		else
			slideCount=0;
		
		if(moveHorizontally)//先水平移动
		{
			if((posX>>8)>goalX)
			{
				// Within 4 px horizontally (3 px vertically) the position is set straight to the
				// goal, without going through isBlocked.
				if((posX>>8)<=goalX + 4)
					posX = goalX<<8;
				else
				{
					nextPose = 1;
					flags[0] = true;
				}
			}
			else if((posX>>8)<goalX)
			{
				if((posX>>8)>=goalX - 4)
					posX = goalX<<8;
				else
				{
					nextPose = 1;
					flags[0] = false;
				}
			}
		}
		else if((posY>>8)>goalY)
		{
			if((posY>>8)<=goalY + 3)
				posY = goalY<<8;
			else
				nextPose = 5;
		}
		else if((posY>>8)<goalY)
		{
			if((posY>>8)>=goalY - 3)
				posY = goalY<<8;
			else
				nextPose = 3;
		}
		
		// The column is recorded after any snap, so a snap onto the goal does not count as a
		// stall.
		prevCol = (short)(posX>>8);
		
			//到位了，与0号英雄的朝向同步，进入站立状态
			if((posX>>8)==goalX&&(posY>>8)==goalY)
			{
				// On arrival the companion copies the player's row: stand pose 0 with the same
				// facing, 2 for row 1 and 4 for row 2.
				if(GameCanvas.player.pose/5==0)
				{
					nextPose = 0;
					flags[0] = GameCanvas.player.flags[0];
				}
				else if(GameCanvas.player.pose/5==1)
					nextPose = 2;
				else if(GameCanvas.player.pose/5==2)
					nextPose = 4;
			}
		
		//位于屏幕下部时使用另一组动作
		if(((posY>>8>175&&GameCanvas.mapHeight==13)||(GameCanvas.mapHeight>13&&(posY>>8>175+(GameCanvas.mapHeight - 14-GameCanvas.cameraY)*16+GameCanvas.offsetY)))&&nextPose<6&&nextPose!=-1&&!(gridX==1&&gridY==1))
		{
			nextPose+=6;
		}
		else if(posY>>8<=175&&nextPose>=6)
			nextPose-=6;
		if(nextPose!=-1)
		{
			// The same pose is restarted only after its animation ends. A new pose starts at once.
			if(nextPose==pose)
			{
				if(finished)//动画播放结束才重新播放
					setPose(nextPose,true);		
			}
			else
				setPose(nextPose,true);		
		}
	}
	
}//Hero=========================================================================================
